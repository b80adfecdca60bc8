/*
 * Callback that SecretKeyTrigger invokes each time a full tap sequence is matched.
 */
package application.brent.com.rentbike.secret;

public interface SecretKeyTriggerListener {
    public void onSecretKeyTriggered();
}
