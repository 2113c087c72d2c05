/*
 * Serializable holder for a single fractional count of learning hours.
 */
package app.courses.model;

import java.io.Serializable;

public class Rating implements Serializable {
    public double learningHours;
}
