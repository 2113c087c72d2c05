/*
 * Holds lookup tables that turn HttpStatus and ImageSource ordinals into fixed case numbers.
 */
package app.home;

import app.event.HttpStatus;
import app.event.ImageSource;

public final class ResponseSwitchMaps {
    /**
     * Sized to the enum's value count; unavailable maps to 1, unauthorized to 2 and success to 3,
     * and every other HttpStatus stays 0.
     */
    public static final int[] $SwitchMap$app$home$types$HttpResult = new int[HttpStatus.values().length];
    public static final int[] $SwitchMap$app$home$types$ImageSource;

    static {
        $SwitchMap$app$home$types$HttpResult[HttpStatus.HTTP_UNAVAILABLE.ordinal()] = 1;
        $SwitchMap$app$home$types$HttpResult[HttpStatus.HTTP_UNAUTHORIZED.ordinal()] = 2;
        $SwitchMap$app$home$types$HttpResult[HttpStatus.HTTP_SUCCESS.ordinal()] = 3;
        // ImageSource gets its own array, filled after the HttpStatus entries.
        $SwitchMap$app$home$types$ImageSource = new int[ImageSource.values().length];
        // CAMERA maps to 1 and CAMERA_ROLL to 2, and any other ImageSource constant stays 0.
        $SwitchMap$app$home$types$ImageSource[ImageSource.CAMERA.ordinal()] = 1;
        $SwitchMap$app$home$types$ImageSource[ImageSource.CAMERA_ROLL.ordinal()] = 2;
    }
}
