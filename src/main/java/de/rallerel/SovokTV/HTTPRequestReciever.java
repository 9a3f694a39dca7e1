package de.rallerel.SovokTV;

/**
 * Receives a finished request's result as one ResultDataObject through OnReceiveResult.
 */
public interface HTTPRequestReciever {

	void OnReceiveResult(ResultDataObject dataObject);
}
