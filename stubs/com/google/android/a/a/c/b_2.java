// Stand-in for Play Core's SplitCompatApplication, in the short form the code names it:
// com.google.android.a.a.c.b_2. Plain: an ordinary Application, since no module is ever
// installed.
package com.google.android.a.a.c;

import android.app.Application;

public class b_2 extends Application {
}
