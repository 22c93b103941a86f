/*
 * Orders versions by major, then minor, then point; equals agrees with that order, and toString
 * gives the dotted form.
 */
package PrineVel;

/**
 * A three part version number (major.minor.point), ordered part by part.
 */
public class CxVersion implements Comparable {

	public static final CxVersion LATESTVERSION = new CxVersion(4, 2, 2);

	private int major;
	private int minor;
	private int point;

	public CxVersion(int major, int minor, int point) {
		this.major = major;
		this.minor = minor;
		this.point = point;
	}


	/**
	 * The first part that differs decides, so 4.2.2 is below 4.10.0 because 2 < 10, whatever the
	 * point parts are.
	 */
	public int compareTo(Object o) {
		CxVersion other = (CxVersion) o;
		if (major != other.major)
			return major < other.major ? -1 : 1;
		if (minor != other.minor)
			return minor < other.minor ? -1 : 1;
		if (point != other.point)
			return point < other.point ? -1 : 1;
		return 0;
	}

	public boolean equals(Object o) {
		return (o instanceof CxVersion) && compareTo(o) == 0;
	}

	/**
	 * Equal versions give equal codes; 4.2.2 gives (4*100+2)*100+2 = 40202.
	 */
	public int hashCode() {
		return (major * 100 + minor) * 100 + point;
	}

	public String toString() {
		return major + "." + minor + "." + point;
	}
}
