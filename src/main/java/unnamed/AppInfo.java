package unnamed;

/**
 * Name, version and developer, shown on the credits screen.
 */
public final class AppInfo {

	public static final String appName = "Racing In Sea";
	public static final String appVersion = "1.0";
	public static final String developerName = "Dortavex";

	private AppInfo() {
	}
}
