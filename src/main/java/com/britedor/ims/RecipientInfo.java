/*
 * Describes one message recipient: its URI, whether it goes in To, Cc or Bcc, and whether it is
 * anonymized.
 */
package com.britedor.ims;

public class RecipientInfo
{
	public enum CopyControl
	{
		TO,
		CC,
		BCC,
		SIZE;
		
		/**
		 * Maps an ordinal back to its constant; 0 gives TO, and any value outside 0 to 2, such as
		 * -1 or 7, falls back to SIZE, as does 3 itself.
		 */
		public static CopyControl setFromInt(int i)
		{
			for(CopyControl b : CopyControl.values())
			{
				if(b.ordinal() == i)
				{
					return b;
				}
			}
			return SIZE;
		}
	}
	
	private String _uri;
	private CopyControl _copyControl;
	private boolean _anonymize;
	
	
	/**
	 * Leaves the URI and copy control null; only the anonymize flag gets a value.
	 */
	public RecipientInfo()
	{
		_anonymize = false;
	}
	public RecipientInfo(String uri, CopyControl copyControl, boolean anonymize)
	{
		_uri = uri;
		_copyControl = copyControl;
		_anonymize = anonymize;
		
	}
	
	public void setUri(String uri)
	{
		_uri = uri;
	}
	
	public void setCopyControl(CopyControl copyControl)
	{
		_copyControl = copyControl;
	}
	
	public void setAnonymize(boolean anonymize)
	{
		_anonymize = anonymize;
	}
	
	public String getUri()
	{
		return _uri;
	}
	
	public CopyControl getCopyControl()
	{
		return _copyControl;
	}
	
	public boolean isAnonymize()
	{
		return _anonymize;
	}
}
