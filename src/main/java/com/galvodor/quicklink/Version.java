package com.galvodor.quicklink;

/**
 * Build version numbers, kept as compile-time constants.
 */
class Version {
    static final int MAJOR = 2022;
    static final int RELEASE = 0;
    static final int MINOR = 1;
    static final int BUGFIX = 0;
}
