/*
 * Callback interface with a single method, called for each registration change of a public URI.
 */
package com.britedor.ims.register;

/**
 * Receives each registration state change of a public URI, with the SIP response code.
 */
public interface RegisterListener {
    public void OnChangeRegisterStatus(Register.RegisterState registerState, String publicUri, int responseCode);
}
