// Stand-in for Play services' TaskCompletionSource: the side of a task that a remote call completes.
package com.google.android.gms.tasks;

/**
 * Unlike Play services' class, this has no setResult or getTask, so nothing completes it.
 */
public class TaskCompletionSource<T> {
}
