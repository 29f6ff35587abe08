/*
 * Holds one configuration entry as a section, key and value triple, plus nested constant classes
 * that name the sections and the keys used within them. The setters let an entry change after
 * construction, and neither the constructor nor the setters check values. A key only has meaning
 * together with its section, because the same key string can appear in more than one section.
 */
package com.britedor.ims;

public class ImsConfig
{
	/**
	 * Meant to hold one of the Section constants, but any string is accepted.
	 */
	private String _section;
	private String _key;
	private String _value;
	
	public ImsConfig(String section, String key, String value)
	{
		_section = section;
		_key = key;
		_value = value;
	}
	
	public String getSection() 
	{
		return _section;
	}

	public void setSection(String section) 
	{
		this._section = section;
	}

	public String getKey() 
	{
		return _key;
	}

	public void setKey(String key) 
	{
		this._key = key;
	}

	public String getValue() 
	{
		return _value;
	}

	public void setValue(String value) 
	{
		this._value = value;
	}
	
	
	
	/**
	 * Section names that group the Key constants; each Key constant's prefix shows the section it
	 * is paired with, SUBSCIRBE and SUBSCRIBE keys going with PS_SUBSCRIBE.
	 */
	public static class Section
	{
		public static final String SIP = "SIP";
		public static final String REGISTER = "REGISTER";
		public static final String SUBSCRIBE = "PS_SUBSCRIBE";
		public static final String VOIP = "VoIP";
	}
	
	/**
	 * Key strings are compared as written, so their spelling and case must be kept exactly,
	 * including the ones that read oddly.
	 */
	public static class Key
	{
		/**
		 * Keys used with the REGISTER section, covering NAT keepalive, expiry and refresh,
		 * registrar, authentication, reg-info subscription and outbound options.
		 */
		public static final String REGISTER_USE_NAT_KEEPALIVE = "UseNatKeepAlive";
		public static final String REGISTER_EXPIRE_INTERVAL = "Expires";
		public static final String REGISTER_REFRESH_RATIO = "RefreshRatio";
		public static final String REGISTER_REGISTRAR_URI = "RegistrarUri";
		public static final String REGISTER_AUTH_ALGORITHM = "AuthAlgorithm";
		public static final String REGISTER_USING_REG_INFO = "UsingReginfo";
		public static final String REGISTER_USING_EXPIRE_HEADER = "UsingExpiresHeader";
		public static final String REGISTER_REG_INFO_SUBS_EXPIRES = "ReginfoSubExpires";
		public static final String REGISTER_AUTH_INTIAL = "IntialAuth";
		public static final String REGISTER_USE_RECEIVED = "Received";
		public static final String REGISTER_USE_OUTBOUND = "UseOutbound";
		
		/**
		 * Same text as REGISTER_EXPIRE_INTERVAL; only the accompanying section, PS_SUBSCRIBE
		 * rather than REGISTER, tells the two settings apart.
		 */
		public static final String SUBSCIRBE_EXPIRE_INTERVAL = "Expires";
		public static final String SUBSCRIBE_REFRESH_RATIO = "Refresh-rate";
		
		
		/**
		 * Keys used with the SIP section for transport, domain, port rebinding, GRUU, MTU and the
		 * timer values below.
		 */
		public static final String SIP_USER_AGENT = "UserAgent";
		public static final String SIP_HOME_DOMAIN_NAME = "HomeDomain";
		public static final String SIP_USE_TLS = "UseTls";
		public static final String SIP_USE_SEC_AGREE = "UseSecAgree";
		public static final String SIP_AUTO_PORT_REBIND = "AutoRebind";
		public static final String SIP_AUTO_PORT_REBIND_LIMIT = "AutoRebindLimit";
		public static final String SIP_SUPPORT_GRUU = "UseGruu";
		public static final String SIP_LOCAL_PORT = "LocalPort";
		public static final String SIP_MTU = "SipMtu";
		/**
		 * Each SIP timer has its own key string; nothing here fixes their units or ranges.
		 */
		public static final String SIP_TIMER_T1 = "TimerT1";
		public static final String SIP_TIMER_T2 = "TimerT2";
		public static final String SIP_TIMER_T4 = "TimerT4";
		public static final String SIP_TIMER_A = "TimerA";
		public static final String SIP_TIMER_B = "TimerB";
		public static final String SIP_TIMER_C = "TimerC";
		public static final String SIP_TIMER_D = "TimerD";
		public static final String SIP_TIMER_E = "TimerE";
		public static final String SIP_TIMER_F = "TimerF";
		public static final String SIP_TIMER_G = "TimerG";
		public static final String SIP_TIMER_H = "TimerH";
		public static final String SIP_TIMER_I = "TimerI";
		public static final String SIP_TIMER_J = "TimerJ";
		public static final String SIP_TIMER_K = "TimerK";
		
		/**
		 * Keys used with the VoIP section for call features such as 100rel, privacy, session
		 * refresh, SRTP, identity restriction and early media.
		 */
		public static final String VOIP_INSERT_INITIAL_AUTH = "UseInitialAuth";
		public static final String VOIP_HOLD_WITH_ANY_ADDRESS = "HoldWithAnyAddr";
		public static final String VOIP_SUPPORTED_100REL = "Supported100REL";
		public static final String VOIP_REQUIRE_100REL = "Require100REL";
		public static final String VOIP_PRIVACY = "UsePrivacy";
		public static final String VOIP_SESSION_REFRESH_METHOD = "SessionRefreshMethod";
		public static final String VOIP_SESSION_EXPIRE_TIME = "SessionExpireValue";
		public static final String VOIP_USE_SRTP	 = "UseSRTP";
		public static final String VOIP_USE_ORIG_ID_RESTRICTION = "UseOriginatingIdentityRestriction";
		public static final String VOIP_USE_TERM_ID_RESTRICTION = "UseTerminatingIdentificationRestriction";
		public static final String VOIP_USE_COMM_DEFLECTION = "UseCommunicationDeflection";
		public static final String VOIP_USE_EARLY_MEDIA = "UseEarlyMedia";
		public static final String VOIP_USE_CONFERENCE_INFO_SUB = "UseConferenceInfoSubscription";
		
	}
}
