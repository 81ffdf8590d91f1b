// Stand-in for Play services' Feature: a feature a remote call needs from the service.
package com.google.android.gms.common;

public final class Feature {
}
