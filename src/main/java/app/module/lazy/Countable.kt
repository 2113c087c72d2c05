package app.module.lazy

            /**
             * count() gives the view's height; T is the type of its state-change listener.
             */
            interface Countable<T> {
                fun count(): Int
                fun setOnStateChangeListener(listener: T)
            }
