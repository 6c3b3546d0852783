package com.veldevik.games.dragoncorps;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
