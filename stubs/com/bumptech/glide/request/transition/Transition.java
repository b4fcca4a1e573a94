// Stand-in for Glide's Transition: the (unused) animation handed to SimpleTarget.onResourceReady.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
