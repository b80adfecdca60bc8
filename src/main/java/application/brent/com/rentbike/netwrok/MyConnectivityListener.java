/*
 * Callback that receives a connectivity state and a failover flag.
 */
package application.brent.com.rentbike.netwrok;

public interface MyConnectivityListener {

	void updateConnectivityStatus(boolean hasConnectivity, boolean isFailover);
}
