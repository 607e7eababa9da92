package app.melriren.android;

public final class BuildConfig {}
