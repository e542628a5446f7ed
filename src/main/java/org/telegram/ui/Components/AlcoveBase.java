package org.telegram.ui.Components;

public abstract class AlcoveBase {
}
