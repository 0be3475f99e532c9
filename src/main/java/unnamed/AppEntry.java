package unnamed;

/**
 * One row of R.array.otherapps: "packageName%title%description%iconName".
 */
public final class AppEntry {
	public String packageName;
	public String title;
	public String description;
	public String iconName;

	public AppEntry(String packageName, String title, String description, String iconName) {
		this.packageName = packageName;
		this.title = title;
		this.description = description;
		this.iconName = iconName;
	}
}
