/*
 * Holds lookup tables that turn an enum constant's ordinal into a fixed case number for Direction,
 * ScreenMode and AnswerState.
 */
package app.home;

import app.event.AnswerState;
import app.event.Direction;
import app.event.ScreenMode;

/**
 * Maps enum ordinals to fixed case numbers for Direction, ScreenMode and AnswerState.
 */
public final class NavSwitchMaps {
    /**
     * Each array is sized to its enum's value count; BACK maps to 1 and NEXT to 2, and any other
     * Direction constant stays 0.
     */
    public static final int[] $SwitchMap$app$home$types$PageDirection = new int[Direction.values().length];
    public static final int[] $SwitchMap$app$home$types$ScreenMode;
    public static final int[] $SwitchMap$app$home$types$AnswerState;

    static {
        $SwitchMap$app$home$types$PageDirection[Direction.BACK.ordinal()] = 1;
        $SwitchMap$app$home$types$PageDirection[Direction.NEXT.ordinal()] = 2;
        // The other two arrays are created inside the static block just before their entries are
        // set; FULLSCREEN and ANSWERED get 1, NOT_FULLSCREEN and NOT_ANSWERED get 2.
        $SwitchMap$app$home$types$ScreenMode = new int[ScreenMode.values().length];
        $SwitchMap$app$home$types$ScreenMode[ScreenMode.FULLSCREEN.ordinal()] = 1;
        $SwitchMap$app$home$types$ScreenMode[ScreenMode.NOT_FULLSCREEN.ordinal()] = 2;
        $SwitchMap$app$home$types$AnswerState = new int[AnswerState.values().length];
        $SwitchMap$app$home$types$AnswerState[AnswerState.ANSWERED.ordinal()] = 1;
        $SwitchMap$app$home$types$AnswerState[AnswerState.NOT_ANSWERED.ordinal()] = 2;
    }
}
