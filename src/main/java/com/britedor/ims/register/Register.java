/*
 * Wraps a native IMS registration module behind plain Java calls. Each public method packs its
 * arguments into an Android Bundle and sends it through the shared stub API. The API id is 2000
 * plus the position of the matching RegisterApiId constant, and the method decodes the RESULT
 * entry of the reply into an enum, int or string. State changes come back the other way: the stub
 * calls the IStubListener that the private constructor registers, and callback id 2500 becomes a
 * RegisterListener.OnChangeRegisterStatus call. The one instance comes from getRegister(), and
 * init() stores the listener that those callbacks reach. Every value-returning call falls back to
 * FAIL, NONE, -1 or null when the stub returns a non-positive code.
 */
package com.britedor.ims.register;

import android.os.Bundle;

import com.britedor.ims.Ims;
import com.britedor.isp.NableLog;
import com.britedor.stub.IStubListener;

/**
 * This API is to perform register operations. <br>
 * 
 * Applications can create a single instance of { @link Register } object with { @link Register#getRegister() }.<br>
 * After instance creation, application should call { @link Register#init(RegisterListener) } to initialize register. Once register is initialized, application can set necessary parameters through set()s and perform register operation through perform()s.<br>
 *
 */
public class Register {
    
    private static final String LOG_TAG = "NsRegister";
    
    /**
     * Application should do post processing according to this enum.<br>
     */
    public enum RegisterState {
        NONE,
        PRE_INIT_REGISTER,
        INIT_REGISTERING,
        REGISTERED_INITIAL,
        REGISTERED_ADDITIONAL,
        REGISTERED_REFRESHED,
        PRE_ADD_REGISTERING,
        ADD_REGISTERING,
        ADD_REGISTER_FAIL,
        PRE_REFRESH,
        REFRESHING,
        PRE_DEREGISTER,
        DEREGISTERING,
        DEREGISTERED,
        /**
         * SIZE closes the list at ordinal 14, and setFromInt below also returns it for codes it
         * cannot match.
         */
        SIZE;

        /**
         * Maps a native state code to a constant by ordinal, so the order of the constants above
         * is the encoding the native side uses. For example, 0 gives NONE and 3 gives
         * REGISTERED_INITIAL. Any code outside 0..14, such as -1 or 20, falls through to SIZE, as
         * does 14 itself.
         */
        public static RegisterState setFromInt(int n) {
            for (RegisterState registerState : RegisterState.values()) {
                if (registerState.ordinal() == n) {
                    return registerState;
                }
            }
            
            return SIZE;
        }
    }
    
    /**
     * Application should do post processing according to this enum.<br>
     */
    public enum DeregisteredReason {
        NONE,
        USER_DID,
        INTERNAL_ERROR,
        RECV_ERROR_RESPONSE,
        RECV_EXPIRED,
        AUTH_FAIL,
        RESPONSE_TIMEOUT,
        NAT_CHANGED,
        TCP_DISCONNECTED,
        TERMINATED,
        /**
         * SIZE sits at ordinal 10 and is also what setFromInt returns for codes it cannot match.
         */
        SIZE;

        /**
         * Uses the same ordinal lookup as RegisterState.setFromInt: 5 gives AUTH_FAIL and 9 gives
         * TERMINATED, while anything outside 0..9 gives SIZE.
         */
        public static DeregisteredReason setFromInt(int n) {
            for (DeregisteredReason deregisteredReason : DeregisteredReason.values()) {
                if (deregisteredReason.ordinal() == n) {
                    return deregisteredReason;
                }
            }
            
            return SIZE;
        }
    }
    
    /**
     * Unlike the two enums above, result codes are stored explicitly rather than taken from
     * ordinals. SUCCESS is 0 and the errors are negative, and reordering these constants leaves
     * the codes unchanged.
     */
    public enum RegisterReturn {
        SUCCESS(0),
        FAIL(-1),
        IMS_NOT_START(-2),
        INVALID_STATE(-3),
        WRONG_REGISTRAR_URI(-4);

        private RegisterReturn(int value) {
            _value = value;
        }
        
        public int getValue() {
            return _value;
        }
        
        /**
         * Compares numeric codes. Because the parameter type is RegisterReturn, this overloads
         * rather than overrides Object.equals, so collections and equals(Object) still compare
         * identity.
         */
        public boolean equals(RegisterReturn val) {
            return _value == val.getValue();
        }
        
        /**
         * Looks up the explicit code, not the ordinal: -3 gives INVALID_STATE, while an unlisted
         * code such as 1 or -9 becomes FAIL. The methods of Register decode their results through
         * this.
         */
        private static RegisterReturn setFromInt(int n) {
            for (RegisterReturn registerReturn : RegisterReturn.values()) {
                if (registerReturn.getValue() == n) {
                    return registerReturn;
                }
            }
            
            return FAIL;
        }
        
        private int _value;
    }
    
    /**
     * Each constant's id is REGISTER_API_BASE plus its ordinal, so the id sent to the stub depends
     * on position. REGISTER_API_INIT is 2000, REGISTER_API_PERFORM_INITIAL_REGISTER is 2004, and
     * the last constant, REGISTER_API_PERFORM_INITIAL_EMERGENCY_REGISTER, is 2013. Inserting a
     * constant anywhere but the end shifts the ids of every constant after it.
     */
    private enum RegisterApiId {
        REGISTER_API_INIT,
        REGISTER_API_SET_REGISTRAR_URI,
        REGISTER_API_SET_ADDITIONAL_CONTACT_PARAM,
        REGISTER_API_SET_REGISTER_RETRY_TIMES,
        REGISTER_API_PERFORM_INITIAL_REGISTER,
        REGISTER_API_PERFORM_REFRESH_REGISTER,
        REGISTER_API_PERFORM_ADD_REGISTER,
        REGISTER_API_PERFORM_DEREGISTER,
        REGISTER_API_GET_STATE,
        REGISTER_API_GET_DEREGISTERED_REASON,
        REGISTER_API_GET_ASSOCIATED_URI_SIZE,
        REGISTER_API_GET_ASSOCIATED_URI,
        REGISTER_API_GET_NEXT_REFRESH_INTERVAL,
        REGISTER_API_PERFORM_INITIAL_EMERGENCY_REGISTER;
        
        int _id = REGISTER_API_BASE + ordinal();
        
        public int getId() {
            return _id;
        }
    }
    
    /**
     * Callback ids are numbered from REGISTER_CALLBACK_BASE in the same way, so
     * REGISTER_CB_ON_REGISTER_STATE is 2500. The listener's range check admits exactly one id per
     * constant listed here.
     */
    private enum RegisterOnApiId {
        REGISTER_CB_ON_REGISTER_STATE;
        
        int _id = REGISTER_CALLBACK_BASE + ordinal();
        
        public int getId() {
            return _id;
        }
    }
    
    /**
     * The two bases keep outgoing API ids (2000 to 2013 with the current constants) apart from
     * incoming callback ids (2500 upward).
     */
    private static final int REGISTER_API_BASE = 2000;
    private static final int REGISTER_CALLBACK_BASE = 2500;
    /**
     * Key under which the stub writes each call's result into the output Bundle. If the key is
     * absent, Bundle.getInt reads 0 and getString reads null.
     */
    private static final String RESULT_KEY = "RESULT";
    private static Register _register = null;
    /**
     * Static, so callbacks reach whichever listener the latest init() call stored. It stays null
     * until init() has run.
     */
    private static RegisterListener _registerListener = null;
    
    /**
     * Handles calls the stub makes into Java. The private constructor adds it to the stub once,
     * the first time getRegister() builds the instance.
     */
    private IStubListener _invokeListener = new IStubListener() {
        
        public void OnClose() {
        }
        
        public void OnInvokeApi(
            int dllId,
            int apiId,
            int invokeId,
            Bundle paramIn,
            Bundle paramOut) {
                
            NableLog.d(
                LOG_TAG, 
                String.format(
                    "Register.OnInvokeApi() dllId:%d, apiId:%d, invokeId:%d, param:%s, ret:%s",
                    dllId,
                    apiId,
                    invokeId,
                    paramIn,
                    paramOut));
                
            // Handles only calls tagged with module id 1, the same id that invokeApi sends, and
            // with an id inside the callback range. With one callback constant, that range is just
            // 2500, and any other call is only logged above.
            if (dllId == 1 && 
                    apiId >= REGISTER_CALLBACK_BASE && 
                    apiId < REGISTER_CALLBACK_BASE + RegisterOnApiId.values().length) {
                // Subtracting the base turns the id into an ordinal: 2500 becomes index 0, which
                // is REGISTER_CB_ON_REGISTER_STATE.
                switch(RegisterOnApiId.values()[apiId - REGISTER_CALLBACK_BASE]) {
                    case REGISTER_CB_ON_REGISTER_STATE: {
                        NableLog.i(LOG_TAG, "Register.OnInvokeApi( REGISTER_CB_ON_REGISTER_STATE )");
                        
                        // The state arrives as an ordinal and is decoded by
                        // RegisterState.setFromInt. A missing registerState or responseCode reads
                        // as 0, which gives NONE and code 0, and a missing publicUri reads as
                        // null.
                        RegisterState registerState = RegisterState.setFromInt(paramIn.getInt("registerState"));
                        String publicUri = paramIn.getString("publicUri");
                        int responseCode = paramIn.getInt("responseCode");
                        
                        // A callback that arrives while no listener is stored is dropped with only
                        // a warning, so status changes before the first init() never reach the
                        // application.
                        if (_registerListener != null) {
                            NableLog.d(LOG_TAG, "OnChangeStatus( registerState = " + registerState.toString() + " )");
                            NableLog.d(LOG_TAG, "OnChangeStatus( publicUri = " + publicUri + " )");
                            NableLog.d(LOG_TAG, "OnChangeStatus( responseCode = " + responseCode + " )");
                            _registerListener.OnChangeRegisterStatus(registerState, publicUri, responseCode);
                        }
                        else {
                            NableLog.w(LOG_TAG, "RegisterListener is null");
                        }
                        
                        break;
                    }
                    default: {
                        NableLog.w(LOG_TAG, "Register.OnInvokeApi( Unsupported Api Id = " + apiId + " )");
                    }
                }
            }
        }
    };
    
    /**
     * Synchronized on the class so that two concurrent first calls cannot build two instances,
     * each of which would add its own listener to the stub.
     */
    public synchronized static Register getRegister() {
        if (null == _register) {
            _register = new Register();
        }
        
        return _register;
    }
    
    /**
     * Initialize Register object. Should call this operation immediately after instance is created.<br>
     * @param registerListener
     */
    public void init(RegisterListener registerListener) {
        NableLog.i(LOG_TAG, "Enter init()");
        NableLog.d(LOG_TAG, "listener: " + registerListener);
        
        // The result of the init call is not checked. The listener is stored only after the call
        // returns, so a state callback delivered during the call sees the previous listener, or
        // none on the first init().
        invokeApi(RegisterApiId.REGISTER_API_INIT.getId(), null);
        
        _registerListener = registerListener;
        
        NableLog.i(LOG_TAG, "Leave init()");
    }
    
    /**
     * Set the URI to register in Registrar Server of an operator.<br>
     * @param registrarUri
     * @return { @link RegisterReturn }
     */
    public RegisterReturn setRegistrarUri(String registrarUri) {
        NableLog.i(LOG_TAG, "Enter setRegistrarUri()");
        NableLog.d(LOG_TAG, "registrarUri: " + registrarUri);
        
        // Every setter and perform call follows this pattern. The argument goes into the Bundle
        // under a fixed key, and the reply's RESULT code is decoded by RegisterReturn.setFromInt.
        // When the stub call fails, FAIL is returned without reading RESULT.
        Bundle param = new Bundle();
        param.putString("registrarUri", registrarUri);
        
        RegisterReturn ret = RegisterReturn.FAIL;
        if (null == (param = invokeApi(RegisterApiId.REGISTER_API_SET_REGISTRAR_URI.getId(), param))) {
            return ret;
        }
        else {
            NableLog.d(LOG_TAG, "return value: " + param.getInt(RESULT_KEY));
            // A reply that lacks RESULT reads as 0 and so decodes to SUCCESS, not FAIL.
            ret = RegisterReturn.setFromInt(param.getInt(RESULT_KEY));
            NableLog.i(LOG_TAG, "Leave setRegistrarUri()");
            return ret;
        }
    }
    
    /**
     * Set additional parameter that should be included in SIP header like Contact in REGISTER request.<br>
     * @param contactParam
     * @return { @link RegisterReturn }
     */
    public RegisterReturn setAdditionalContactParam(String contactParam) {
        NableLog.i(LOG_TAG, "Enter setAdditionalContactParam()");
        NableLog.d(LOG_TAG, "contactParam: " + contactParam);
        
        Bundle param = new Bundle();
        // The contact parameter string is passed unchanged under the key contactParam, and its
        // content is left to the native side to interpret.
        param.putString("contactParam", contactParam);
        
        RegisterReturn ret = RegisterReturn.FAIL;
        if (null == (param = invokeApi(RegisterApiId.REGISTER_API_SET_ADDITIONAL_CONTACT_PARAM.getId(), param))) {
            return ret;
        }
        else {
            NableLog.d(LOG_TAG, "return value: " + param.getInt(RESULT_KEY));
            ret = RegisterReturn.setFromInt(param.getInt(RESULT_KEY));
            NableLog.i(LOG_TAG, "Leave setAdditionalContactParam()");
            return ret;
        }
    }
    
    /**
     * Set registration retry times that should be applied for failed registration trial.<br>
     * @param registerRetryTimes
     * @param registerRetryTimesSize
     * @param registerRetryIgnoreResponseCode
     * @param registerRetryIgnoreResponseCodeSize
     * @return { @link RegisterReturn }
     */
    public RegisterReturn setRegisterRetryTimes(
            int[] registerRetryTimes,
            int registerRetryTimesSize,
            int[] registerRetryIgnoreResponseCode,
            int registerRetryIgnoreResponseCodeSize) {
                
        NableLog.i(LOG_TAG, "Enter setRegisterRetryTimes()");
        NableLog.d(LOG_TAG, "times[]: " + registerRetryTimes.toString());
        NableLog.d(LOG_TAG, "timeLength: " + registerRetryTimesSize);
        NableLog.d(LOG_TAG, "ignoreResponseCode[]: " + registerRetryIgnoreResponseCode.toString());
        NableLog.d(LOG_TAG, "ignoreResponseSize: " + registerRetryIgnoreResponseCodeSize);
        
        // The values are sent as decimal strings in string arrays. For example, {30, 60, 120}
        // becomes ["30", "60", "120"], and timeLength and ignoreResponseSize carry the lengths of
        // the converted arrays, 3 in this case.
        String[] registerTimes = new String[registerRetryTimes.length];
        String[] ignoreResponseCode = new String[registerRetryIgnoreResponseCode.length];
        for (int i = 0; i < registerRetryTimes.length; ++i) {
            registerTimes[i] = String.valueOf(registerRetryTimes[i]);
        }
        
        for (int i = 0; i < registerRetryIgnoreResponseCode.length; ++i) {
            ignoreResponseCode[i] = String.valueOf(registerRetryIgnoreResponseCode[i]);
        }
        
        Bundle param = new Bundle();
        param.putStringArray("times", registerTimes);
        param.putInt("timeLength", registerTimes.length);
        param.putStringArray("ignoreResponseCode", ignoreResponseCode);
        param.putInt("ignoreResponseSize", ignoreResponseCode.length);
        
        RegisterReturn ret = RegisterReturn.FAIL;
        if (null == (param = invokeApi(RegisterApiId.REGISTER_API_SET_REGISTER_RETRY_TIMES.getId(), param))) {
            return ret;
        }
        else {
            NableLog.d(LOG_TAG, "return value: " + param.getInt(RESULT_KEY));
            ret = RegisterReturn.setFromInt(param.getInt(RESULT_KEY));
            NableLog.i(LOG_TAG, "Leave setRegisterRetryTimes()");
            return ret;
        }
    }
    
    /**
     * Send initial REGISTER request.<br>
     * @return { @link RegisterReturn }
     */
    public RegisterReturn performInitialRegister() {
        NableLog.i(LOG_TAG, "Enter performInitialRegister()");
        
        RegisterReturn ret = RegisterReturn.FAIL;
        // This call takes no arguments, so a null input Bundle goes to the stub, and only the
        // output Bundle is created.
        Bundle param = null;
        if (null == (param = invokeApi(RegisterApiId.REGISTER_API_PERFORM_INITIAL_REGISTER.getId(), param))) {
            return ret;
        }
        else {
            NableLog.d(LOG_TAG, "return value: " + param.getInt(RESULT_KEY));
            ret = RegisterReturn.setFromInt(param.getInt(RESULT_KEY));
            NableLog.d(LOG_TAG, "Leave performInitialRegister()");
            return ret;
        }
    }
    
    /**
     * Send initial REGISTER request for emergency registration.<br>
     * @return { @link RegisterReturn }
     */
    public RegisterReturn performInitialEmergencyRegister() {
        NableLog.i(LOG_TAG, "Enter performInitialEmergencyRegister()");
        
        RegisterReturn ret = RegisterReturn.FAIL;
        Bundle param = null;
        // Differs from performInitialRegister only in its API id, 2013 instead of 2004, so the
        // native side alone tells the two requests apart.
        if (null == (param = invokeApi(RegisterApiId.REGISTER_API_PERFORM_INITIAL_EMERGENCY_REGISTER.getId(), param))) {
            return ret;
        }
        else {
            NableLog.d(LOG_TAG, "return value: " + param.getInt(RESULT_KEY));
            ret = RegisterReturn.setFromInt(param.getInt(RESULT_KEY));
            NableLog.d(LOG_TAG, "Leave performInitialEmergencyRegister()");
            return ret;
        }
    }
    
    /**
     * Send refresh REGISTER request.<br>
     * @param publicUri
     * @return { @link RegisterReturn }
     */
    public RegisterReturn performRefreshRegister(String publicUri) {
        NableLog.i(LOG_TAG, "Enter performRefreshRegister()");
        
        // The refresh, add and deregister calls all put their URI under the same key, publicUri,
        // so the stub tells them apart only by API id: 2005, 2006 and 2007.
        Bundle param = new Bundle();
        param.putString("publicUri", publicUri);
        
        RegisterReturn ret = RegisterReturn.FAIL;
        if (null == (param = invokeApi(RegisterApiId.REGISTER_API_PERFORM_REFRESH_REGISTER.getId(), param))) {
            return ret;
        }
        else {
            NableLog.d(LOG_TAG, "return value: " + param.getInt(RESULT_KEY));
            ret = RegisterReturn.setFromInt(param.getInt(RESULT_KEY));
            NableLog.i(LOG_TAG, "Leave performRefreshRegister()");
            return ret;
        }
    }
    
    /**
     * Send REGISTER request for additional registration.<br>
     * @param additionalPublicUri
     * @return { @link RegisterReturn }
     */
    public RegisterReturn performAddRegister(String additionalPublicUri) {
        NableLog.i(LOG_TAG, "Enter performAddRegister()");
        NableLog.d(LOG_TAG, "publicUri: " + additionalPublicUri);
        
        Bundle param = new Bundle();
        param.putString("publicUri", additionalPublicUri);
        
        RegisterReturn ret = RegisterReturn.FAIL;
        if (null == (param = invokeApi(RegisterApiId.REGISTER_API_PERFORM_ADD_REGISTER.getId(), param))) {
            return ret;
        }
        else {
            NableLog.d(LOG_TAG, "return value: " + param.getInt(RESULT_KEY));
            ret = RegisterReturn.setFromInt(param.getInt(RESULT_KEY));
            NableLog.i(LOG_TAG, "Leave performAddRegister()");
            return ret;
        }
    }

    /**
     * Send REGISTER request for registration removal.<br>
     * @param publicUri
     * @return { @link RegisterReturn }
     */
    public RegisterReturn performDeregister(String publicUri) {
        NableLog.i(LOG_TAG, "Enter performDeregister()");
        NableLog.d(LOG_TAG, "publicUri: " + publicUri);
        
        Bundle param = new Bundle();
        param.putString("publicUri", publicUri);
        
        RegisterReturn ret = RegisterReturn.FAIL;
        if (null == (param = invokeApi(RegisterApiId.REGISTER_API_PERFORM_DEREGISTER.getId(), param))) {
            return ret;
        }
        else {
            NableLog.d(LOG_TAG, "return value: " + param.getInt(RESULT_KEY));
            ret = RegisterReturn.setFromInt(param.getInt(RESULT_KEY));
            NableLog.i(LOG_TAG, "Leave performDeregister()");
            return ret;
        }
    }
    
    /**
     * Get current register state.<br>
     * @param publicUri
     * @return { @link RegisterState }
     */
    public RegisterState getState(String publicUri) {
        NableLog.i(LOG_TAG, "Enter getState()");
        NableLog.d(LOG_TAG, "publucUri: " + publicUri);
        
        Bundle param = new Bundle();
        param.putString("publicUri", publicUri);
        
        // NONE is returned both when the stub call fails and when the native side reports state 0,
        // so the result alone does not tell the two apart.
        RegisterState ret = RegisterState.NONE;
        if (null == (param = invokeApi(RegisterApiId.REGISTER_API_GET_STATE.getId(), param))) {
            return ret;
        }
        else {
            NableLog.d(LOG_TAG, "return value: " + param.getInt(RESULT_KEY));
            // Here RESULT is a state ordinal, not a RegisterReturn code: 13 decodes to
            // DEREGISTERED.
            ret = RegisterState.setFromInt(param.getInt(RESULT_KEY));
            NableLog.i(LOG_TAG, "Leave getState()");
            return ret;
        }
    }
    
    /**
     * If IMS is deregistered, get the reason of deregistration.<br>
     * @param publicUri
     * @return { @link DeregisteredReason }
     */
    public DeregisteredReason getDeregisteredReason(String publicUri) {
        NableLog.i(LOG_TAG, "Enter getDeregisteredReason()");
        NableLog.d(LOG_TAG, "publucUri: " + publicUri);
        
        Bundle param = new Bundle();
        param.putString("publicUri", publicUri);
        
        // Returns NONE on failure. Otherwise RESULT decodes by ordinal, so 6 gives
        // RESPONSE_TIMEOUT and 0 gives NONE.
        DeregisteredReason ret = DeregisteredReason.NONE;
        if (null == (param = invokeApi(RegisterApiId.REGISTER_API_GET_DEREGISTERED_REASON.getId(), param))) {
            return ret;
        }
        else {
            NableLog.d(LOG_TAG, "return value: " + param.getInt(RESULT_KEY));
            ret = DeregisteredReason.setFromInt(param.getInt(RESULT_KEY));
            NableLog.d(LOG_TAG, "DeregisteredReason: " + ret.toString());
            NableLog.i(LOG_TAG, "Leave getDeregisteredReason()");
            return ret;
        }
    }

    /**
     * If IMS is registered, get the number of associated URIs.<br>
     * @return the number of URIs or -1 if error
     */
    public int getAssociatedUriSize() {
        NableLog.i(LOG_TAG, "Enter getAssociatedUriSize()");
        
        Bundle param = null;
        // -1 marks a failed stub call. A successful reply is returned exactly as read, and a
        // missing RESULT gives 0.
        int ret = -1;
        if (null == (param = invokeApi(RegisterApiId.REGISTER_API_GET_ASSOCIATED_URI_SIZE.getId(), param))) {
            return ret;
        }
        else {
            NableLog.d(LOG_TAG, "return value: " + param.getInt(RESULT_KEY));
            ret = param.getInt(RESULT_KEY);
            NableLog.i(LOG_TAG, "Leave getAssociatedUriSize()");
            return ret;
        }
    }

    /**
     * If IMS is registered, get the associated URI at the given index.<br>
     * @param index of URI
     * @return URI address or null if error
     */
    public String getAssociatedUri(int index) {
        NableLog.i(LOG_TAG, "Enter getAssociatedUri()");
        NableLog.d(LOG_TAG, "index: " + index);
        
        Bundle param = new Bundle();
        // The index is passed through without any bounds check against getAssociatedUriSize().
        param.putInt("index", index);
        
        String ret = null;
        if (null == (param = invokeApi(RegisterApiId.REGISTER_API_GET_ASSOCIATED_URI.getId(), param))) {
            return ret;
        }
        else {
            NableLog.d(LOG_TAG, "return value: " + param.getString(RESULT_KEY));
            // The result is null both after a failed call and when the reply holds no RESULT
            // string.
            ret = param.getString(RESULT_KEY);
            NableLog.i(LOG_TAG, "Leave getAssociatedUri()");
            return ret;
        }
    }
    
    /**
     * Get the next refresh interval to send refresh REGISTER request to extend registration duration.<br>
     * @param publicUri
     * @return next refresh interval or -1 if error
     */
    public int getNextRefreshInterval(String publicUri) {
        NableLog.i(LOG_TAG, "Enter getNextRefreshInterval()");
        NableLog.d(LOG_TAG, "publucUri: " + publicUri);
        
        Bundle param = new Bundle();
        param.putString("publicUri", publicUri);
        
        // Returns -1 on failure. Otherwise the interval is returned exactly as the native side
        // reported it, with no conversion.
        int ret = -1;
        if (null == (param = invokeApi(RegisterApiId.REGISTER_API_GET_NEXT_REFRESH_INTERVAL.getId(), param))) {
            return ret;
        }
        else {
            NableLog.d(LOG_TAG, "return value: " + param.getInt(RESULT_KEY));
            ret = param.getInt(RESULT_KEY);
            NableLog.i(LOG_TAG, "Leave getNextRefreshInterval()");
            return ret;
        }
    }
    
    /**
     * Private, so getRegister() is the only way to obtain an instance. Ims.getIms() is called for
     * its effect alone before Ims.getStubApi() is used to add the callback listener, and this
     * class never removes that listener.
     */
    private Register() {
        NableLog.i(LOG_TAG, "Enter Register()");
        
        Ims.getIms();
        Ims.getStubApi().addStubListener(_invokeListener);
        
        NableLog.i(LOG_TAG, "Leave Register()");
    }
    
    // Returns the output bundle, or null if the stub call did not succeed
    private Bundle invokeApi(int apiId, Bundle paramIn) {
        // The stub fills paramOut in place. Module id 1 matches the dllId that the callback
        // listener accepts.
        Bundle paramOut = new Bundle();
        int ret = Ims.getStubApi().invokeApi(1, apiId, paramIn, paramOut);
        NableLog.d(LOG_TAG, "_stub.invokeApi( " + apiId + " ), ret = " + ret);
        
        // A return of 0 or below, such as -1, discards paramOut and gives null, which each caller
        // turns into its default result. A return of 1 or more keeps the reply.
        if (0 >= ret) {
            paramOut = null;
        }
        
        return paramOut;
    }
    
    private boolean invokeApiBool(int apiId, Bundle paramIn) {
        Bundle paramOut = null;
        if (null == (paramOut = invokeApi(apiId, paramIn))) {
            return false;
        }
        else {
            return (1 == paramOut.getInt(RESULT_KEY)) ? true : false;
        }
    }
    
}
