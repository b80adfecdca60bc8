/*
 * Supplies the connectivity check HttpNetwork makes before building clients or connections.
 */
package application.brent.com.rentbike.netwrok;

public interface NetworkAvailableProvider {
	public boolean isNetworkAvailable();
}
