/*
 * Holds a status, an error message and a prepare flag for a caller to set. By default the prepare
 * flag is true, the status is Error and there is no message, so success must be set explicitly
 * with setStatus.
 */
package application.brent.com.rentbike.netwrok;

public class ResponseStatus {
	
	public static enum Status {
		OK,
		Error,
		Upgrade
	}
	
	private boolean isPrepareOK = true;
	private String errorMessage = null;
	private Status status = Status.Error;
	
	public ResponseStatus() {
		
	}
	
	public void setPrepareOK(boolean isPrepareOK) {
		this.isPrepareOK = isPrepareOK;
	}
	
	public boolean isPrepareOK() {
		return isPrepareOK;
	}
	
	public void setErrorMessage(String message) {
		this.errorMessage = message;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setStatus(Status status) {
		this.status = status;
	}
	
	public Status getStatus() {
		return status;
	}
}
