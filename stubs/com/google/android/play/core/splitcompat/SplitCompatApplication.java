// Stand-in for Play Core's SplitCompatApplication
// (com.google.android.play.core.splitcompat.SplitCompatApplication). Plain: an ordinary
// Application, since no module is ever installed.
package com.google.android.play.core.splitcompat;

import android.app.Application;

public class SplitCompatApplication extends Application {
}
