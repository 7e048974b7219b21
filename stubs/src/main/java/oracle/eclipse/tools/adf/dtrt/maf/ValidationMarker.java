// Stand-in for the IDE tooling's API, which cannot be had: one problem found in an app's plugin list.
package oracle.eclipse.tools.adf.dtrt.maf;

import org.eclipse.core.runtime.IStatus;

public class ValidationMarker {
	private IStatus errorStatus;
	private Location location;

	public IStatus getErrorStatus() {
		return errorStatus;
	}

	public void setErrorStatus(IStatus errorStatus) {
		this.errorStatus = errorStatus;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public static class Location {
		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
