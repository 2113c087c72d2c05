/*
 * Accumulates elapsed milliseconds, guarded by a small state machine held in a byte.
 */
package app.common;

public class Stopwatch {
	/** 開始時刻 */
	public long startTime;
	/** 停止時刻 */
	public long resumeTime;
	/** 経過時 */
	public long elapsed;

	/** 状態 */
	public byte state = States.BEFORE_START;

	/** 生成されたインスタンス数 */
	public static int instanceCount = 0;

	private static interface States {
		byte BEFORE_START = 0;
		byte STARTED = 1;
		byte RESUMED = 3;
		byte STOPPED = 2;
	}

	public Stopwatch() {
		startTime = 0;
		resumeTime = 0;
		elapsed = 0;
		instanceCount++;
	}

	/**
	 * Only a STARTED or RESUMED watch can stop: the span since startTime is added to elapsed, e.g.
	 * startTime 1000 and a current time of 4500 adds 3500. The other two states throw
	 * IllegalStateException.
	 */
	public void stop() {
		switch (state) {
			case States.BEFORE_START:
				throw new IllegalStateException("まだ始まっとらんのやで。");
			case States.STARTED:
			case States.RESUMED:
				resumeTime = System.currentTimeMillis();
				elapsed += (resumeTime - startTime);
				state = States.STOPPED;
				break;
			case States.STOPPED:
				throw new IllegalStateException("もう終わっとるんやで。");
		}
	}
}
