package app.module.lazy

            /**
             * Only count() is required, and T is not used by this interface.
             */
            interface Countable<T> {
                fun count(): Int
            }
