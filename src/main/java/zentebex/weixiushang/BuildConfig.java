package zentebex.weixiushang;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
