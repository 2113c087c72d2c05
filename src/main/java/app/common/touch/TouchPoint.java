/*
 * Pairs a screen position with the roster member it belongs to.
 */
package app.common.touch;

import app.courses.model.Roster;

/**
 * TouchPoint class
 */
public class TouchPoint {
	public float x,y;
	public Roster.Member info;
	public TouchPoint(float x , float y, Roster.Member info){
		this.x =x;
		this.y =y;
		this.info = info;
	}

}
