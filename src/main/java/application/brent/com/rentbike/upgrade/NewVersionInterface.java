/*
 * Callbacks a caller implements to learn whether an update check found a newer version.
 */
package application.brent.com.rentbike.upgrade;

public interface NewVersionInterface
{
	void onHasNewVersion();
	void onNoNewVersion();
}
