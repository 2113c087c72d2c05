package app.hybrid

import kotlin.jvm.internal.Lambda

// Waits until every cookie callback has counted down, then posts the follow-up runnable.
internal class CookieLatchAction(private val callback: CookieCallback): Lambda<Unit>(0), () -> Unit
{
    override fun invoke()
    {
        // await() blocks, so this runs only on the worker thread from startThread; the post moves
        // the follow-up to the handler's thread.
        callback.latch.await()
        callback.handler.post(callback.runnable)
    }
}
