package org.telegram.ui.Components;

/**
 * The rewind speed badge a picture-in-picture content may draw while rewinding (PipContent's
 * startRewind); the call contents do not rewind, so it holds nothing yet.
 */
public class SeekSpeedDrawable {
}
