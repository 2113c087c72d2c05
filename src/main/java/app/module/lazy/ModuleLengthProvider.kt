package app.module.lazy

import kotlin.jvm.internal.Lambda

internal class ModuleLengthProvider(private val layout: ReorderQuizLayout) : Lambda<Int>(0), Function0<Int> {
    override fun invoke(): Int {
        // Throws NullPointerException when module or its mWordsCorrect is null.
        return layout.module?.mWordsCorrect!!.size
    }
}
