/*
 * Keeps an encrypted, single-line XML config file in the app's private files directory in step
 * with a bundled raw resource, and exposes its values along with encrypted settings stored through
 * SettingResolver. The constructor picks the test or normal file by execution mode, loads the
 * crypto key, seeds the resolver, then reads the file. Reading compares the version stored in the
 * file with the resource's version. When they differ, or the stored version can't be read, it
 * rebuilds the file from the resource, then decrypts it into inputLines, from which
 * setConfiguration fills mConfig. setXMLData writes one changed tag back through
 * WriteEncryptXMLFile and then re-runs setConfiguration.
 */
package com.britedor.nxerfmc.util;

import android.content.Context;
import android.content.res.Resources;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.setting.SettingResolver;
import com.britedor.nxerfmc.ui.FMCApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SwConfigureController {
	/**
	 * Bare names handed to openFileOutput and getFileStreamPath; the _tb name is used only in
	 * EXE_MODE_TEST.
	 */
	private static final String	config_path = "swconfig.xml";
	private static final String	tb_config_path = "swconfig_tb.xml";
	/**
	 * The files InitConfigFile writes by bare name with openFileOutput, in the app's files
	 * directory; reads and writes here use these full paths.
	 */
	private final String XMLFILE_NAME;
	private final String TB_XMLFILE_NAME;
	/**
	 * Chosen once in the constructor from the execution mode; ReadDecryptXMLFile and
	 * WriteEncryptXMLFile both start from this path.
	 */
	private String	sw_path = "";
	Context mContext;
	UtilCryto  mCryto;
	Resources	mResource ; 
	public ConfigData mConfig;
	/**
	 * Static, so it is shared by every instance and replaced by each new constructor; it holds the
	 * parsed values in the order that setConfiguration indexes.
	 */
	public static ArrayList<String> inputLines;
	XmlUtils xmlreader;
	SettingResolver mResolver;
	/**
	 * Version read from the stored file before any rebuild, so after a rebuild it still holds the
	 * old value, or null if the file was missing or unreadable.
	 */
	String mXmlVersion;
	
	public SwConfigureController(Context context)
	{
		mContext 		= context;
		// getFileStreamPath resolves under the same files directory that openFileOutput writes to,
		// so these paths point at the files InitConfigFile creates.
		XMLFILE_NAME	= context.getFileStreamPath(config_path).getPath();
		TB_XMLFILE_NAME	= context.getFileStreamPath(tb_config_path).getPath();
		mResource		= mContext.getResources();
		mCryto			= new UtilCryto();
		mConfig			= new ConfigData();
		xmlreader 	= new XmlUtils(context);
		inputLines 		= new ArrayList<String>();
		mResolver       	= SettingResolver.getInstance();
		
		if (FMCApplication.FMC_CLIENT_EMULATOR_MODE == FMCApplication.FMC_EXECUTE_MODE.EXE_MODE_TEST)
			sw_path = TB_XMLFILE_NAME;
		else 
			sw_path = XMLFILE_NAME;
		
		// A key failure is only logged and construction carries on; the later decrypt and encrypt
		// calls rely on this key.
		try{
			UtilCryto.setupDefaultkey(mResource);
		} catch (Exception e) {
			NLog.i("Can't read the key !! Exception : " + e);
		}

		// The resolver is seeded first, then the file is read; the read must follow key setup
		// because it decrypts.
		InitConfigDB( );
		ReadDecryptXMLFile(context);

	}
	
	public ConfigData getXMLData()
	{
		return mConfig;
	}
	
	public void setXMLData(String tag,String data)
	{   
		// Null or empty data is ignored: nothing is written and mConfig keeps its values.
		if(data == null || data.length() == 0) return ;
		WriteEncryptXMLFile(tag,data);
		setConfiguration();
	}
	
	public void setXMLVersion(String ver)
	{
	
	}
	
	/**
	 * Reads only the first line of the stored file, decrypts it and parses it; returns null when
	 * the file is missing, can't be opened, or fails to decrypt, or when no version element is
	 * found.
	 */
	private String getXmlFileVersion()
	{
		String filename;
		String ver = null;
		if (FMCApplication.FMC_CLIENT_EMULATOR_MODE == FMCApplication.FMC_EXECUTE_MODE.EXE_MODE_TEST)
			filename = TB_XMLFILE_NAME;
		else 
			filename = XMLFILE_NAME;
		File file = new File(filename); 
		if( file.exists() == false ) 
			return ver;
		
		FileInputStream inifile;
		
		try {
	    		inifile = new FileInputStream(file);
	    	} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return ver;
			}
		
		BufferedReader br=null;
		// The stored file holds the whole encrypted document on one line, so a single readLine
		// gets all of it.
		br = new BufferedReader(new InputStreamReader(inifile), 8192);
		
		String desxml ;
		try {
			desxml = UtilCryto.decrypt(br.readLine());
			br.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			return ver;
		} catch (Exception e) {
			e.printStackTrace();
			return ver;
		}
		
		InputSource is = new InputSource( new StringReader(desxml) );
		
		ver = getVersionFromSource(is);			
		
		NLog.d("getXmlFileVersion, ver = "+ver);
		return ver;
	}
	/**
	 * Parses the raw resource directly as plain XML; only the copy that InitConfigFile writes is
	 * encrypted.
	 */
	private String getResourceXmlVersion()
	{
		InputStream inifile_sw ;
		
		if (FMCApplication.FMC_CLIENT_EMULATOR_MODE == FMCApplication.FMC_EXECUTE_MODE.EXE_MODE_TEST)
			inifile_sw = mResource.openRawResource(R.raw.swconfig_tb);
		else 
			inifile_sw = mResource.openRawResource(R.raw.swconfig);
	    	  
		InputSource is = new InputSource(inifile_sw);
		
		
		String ver = getVersionFromSource(is);
		
		return ver;
		
	}
	/**
	 * DOM-parses the source, takes the first ims_client_config element and scans its direct
	 * children for ims_config_version. For example,
	 * <ims_client_config><ims_config_version>3</ims_config_version></ims_client_config> yields
	 * "3". Parser or I/O errors return null.
	 */
	private String getVersionFromSource(InputSource inputstream)
	{
		String ver = null;
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance() ;
		DocumentBuilder builder;
		Document          document;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return ver;
		}	
		
		try {
			document = builder.parse( inputstream );
		} catch (SAXException e) {
			e.printStackTrace();
			return ver;
		} catch (IOException e) {
			e.printStackTrace();
			return ver;
		}		
		
		
		NodeList nl = document.getElementsByTagName("ims_client_config");
		
		 Node nd = nl.item(0);
		 if( nd == null ) return ver;
		 
		 NodeList nl1 = nd.getChildNodes(); 
		 if( nl1 == null) return ver;
		 
		 for(int i = 0; i < nl1.getLength(); i ++)
		 {
			 nd  = nl1.item(i);

				// Only direct children are checked, so an ims_config_version nested deeper is not
				// found, and the result stays null.
				if(nd.getNodeName().equals("ims_config_version"))
				{
					ver = nd.getChildNodes().item(0).getNodeValue();
					break;
				}
			 
		 }	
		 
		 return ver;
	}
	
	public void ReadDecryptXMLFile(Context context)
	{
		NLog.d( "ReadDecryptXMLFile() ++ ");
		
		String filename = sw_path;		
		
		String xml_ver;
		String res_ver;
		
		File file = new File(filename);
		
		// Recreate the config file when its version differs from the bundled resource
		if (FMCApplication.FMC_CLIENT_EMULATOR_MODE == FMCApplication.FMC_EXECUTE_MODE.EXE_MODE_TEST)
		{
			
			res_ver = getResourceXmlVersion();
			
			xml_ver = getXmlFileVersion();
			mXmlVersion = xml_ver;
			// Example: stored "2" and resource "3" means the file is deleted and rewritten from
			// the resource, losing values written earlier through setXMLData; a null stored
			// version rebuilds the file too.
			if(xml_ver == null || res_ver.equals(xml_ver) == false)
			{
				if(file.exists())file.delete();
				InitConfigFile(mContext);
				// The path is re-resolved after the rebuild so the read below opens the freshly
				// written file.
				file = new File( TB_XMLFILE_NAME );
				
			}
			
		}
		else 
		{	
			res_ver = getResourceXmlVersion();
			
			xml_ver = getXmlFileVersion();
			mXmlVersion = xml_ver;
			
			if(xml_ver == null || res_ver.equals(xml_ver) == false)
			{
				if(file.exists())file.delete();
				InitConfigFile(mContext);
				file = new File( XMLFILE_NAME );
			}
			
		}
		
		// If the file still doesn't exist (for example because InitConfigFile failed to open its
		// output), the error is logged and mConfig keeps the values it held before.
		FileInputStream mfile = null;
		try {
			mfile = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			NLog.e( "ReadDecryptXMLFile(), FileNotFoundException Eerror!!!" + e.getMessage());
			return;
		}

		
		BufferedReader br=null;
		try {
			br = new BufferedReader(new InputStreamReader(mfile), 8192);
			String line = br.readLine();//file has one line.
			String deStr = UtilCryto.decrypt(line);
			
			// Fills inputLines and mConfig; any exception here, including an index error from
			// setConfiguration, is logged and swallowed.
			ReadStringToXML(deStr);
		} catch (Exception e) {
			NLog.i("Unexpected error - Here is what I know: "+e.getMessage());
		} finally {
			try {
				mfile.close();
				br.close();
			} catch (Exception e){
				NLog.e( e );
			}
		}
		
		NLog.d( "ReadDecryptXMLFile() -- ");
	}
	
	private void ReadStringToXML(String str)
	{
		inputLines = xmlreader.ReadStringToXML(str);
		setConfiguration();
	}
	
	/**
	 * Rebuilds the whole document from inputLines with the given tag set to data, encrypts it, and
	 * overwrites the file. The file is never created here: if it is missing, the method returns
	 * without writing.
	 */
	public void WriteEncryptXMLFile(String tag, String data)
	{
		String filename = sw_path;

		File file = new File( filename );

		if (FMCApplication.FMC_CLIENT_EMULATOR_MODE == FMCApplication.FMC_EXECUTE_MODE.EXE_MODE_TEST)
		{
			if (file.exists() == false) 
			{
				NLog.e( "WriteEncryptXMLFile(), File is not exists!!!!! : " + file.getAbsoluteFile() );
				file = new File( TB_XMLFILE_NAME );
				if (file.exists() == false)
				{
					NLog.e( "File is not exists!!!!!" );
					return;
				}
			}
		}
		else
		{
			if (file.exists() == false) 
			{
				NLog.d( "WriteEncryptXMLFile(), File is not exists!!!!! : " + file.getAbsoluteFile() );
				file = new File( XMLFILE_NAME );
				if (file.exists() == false)
				{
					NLog.d( "File is not exists!!!!!" );
					return;
				}
			}
		}
		
		
		FileOutputStream out = null;
		
		try {
			// Opening truncates the file, replacing its contents instead of appending to them.
			out = new FileOutputStream(file); // overwrites the existing file
		} catch (FileNotFoundException e) {
			NLog.e( e);
			NLog.e( "open_File Error!!!" );
			return;
		}

		// The text is produced from the current inputLines, so the read path must have filled them
		// first.
		String savStr = xmlreader.WriteXMLToString(inputLines,tag,data);	
		
		try {
			String outStr = UtilCryto.encrypt(savStr);			
			byte[] buffer = outStr.getBytes();
			out.write(buffer);
		} catch (Exception e) {
			NLog.e( " WriteEncryptXMLFile Error : " + e.getMessage() );
		} finally {
			try {
				if (out != null)
				{
					out.close();
					out = null;
				}
			} catch (IOException e) {
				NLog.e( e);
			}
		}		
	}
	
	/**
	 * Copies the raw resource for the current mode into the files directory under its bare name,
	 * encrypting it as a single string. MODE_PRIVATE keeps the file private to the app.
	 */
	private void InitConfigFile(Context context) {

		Context otherContext = mContext;
		
		BufferedReader br=null;
		
		InputStream inifile ;		
		if (FMCApplication.FMC_CLIENT_EMULATOR_MODE == FMCApplication.FMC_EXECUTE_MODE.EXE_MODE_TEST)
			inifile = mResource.openRawResource(R.raw.swconfig_tb);
		else 
			inifile = mResource.openRawResource(R.raw.swconfig);
		
		OutputStream out = null;
		
		try{
			if (FMCApplication.FMC_CLIENT_EMULATOR_MODE == FMCApplication.FMC_EXECUTE_MODE.EXE_MODE_TEST)
			{
				out = otherContext.openFileOutput(tb_config_path, otherContext.MODE_PRIVATE);
			}
			else
			{
				out = otherContext.openFileOutput(config_path, otherContext.MODE_PRIVATE);
			}
		}catch (Exception e)
		{
			NLog.e( "Exception : " + e.getMessage());
			return;
		}
		
        try {  
        	br = new BufferedReader(new InputStreamReader(inifile), 8192);
        	String fileString = "";        	
        	while (true) {
        		String line = br.readLine();
        		if (line == null){
        			break;
        		}
        		// Lines are joined with no separator, so the stored document has no line breaks
        		// and any text that spanned lines is run together.
        		fileString += line;
        	}
        	
        	String outStr ="";			
        	try {
        		// If encryption fails, outStr stays empty and an empty file is written;
        		// getXmlFileVersion then finds no readable version, so the next read rebuilds the
        		// file again.
        		outStr = UtilCryto.encrypt(fileString);
        	} catch (Exception e)
        	{
        		NLog.e( " String Encrypt Error : " + e.getMessage() );
        	}

			try {
				byte[] buffer = outStr.getBytes();
				out.write(buffer);
			} catch (Exception e) {
				NLog.e("Unexpected error - Here is what I know: "+e.getMessage());
			} finally {
				try {
					if (out != null)
					{
						out.close();
						out = null;
					}
				} catch (IOException e) {
					NLog.e( e );
				}
			}
			
        } catch (Exception e) {	  
        	NLog.e("Unexpected error - Here is what I know: "+e.getMessage());
        } finally {
        	try{
				inifile.close();
        		br.close();
        	} catch (Exception e){
        		NLog.e( e );
        	}
        }	      
	}
	private void setConfiguration(){
		
		// Fixed positions in inputLines: 0 version, 1 user domain, 2 CSCF IP, 3 CSCF port, 4
		// display name, 5 local port. Fewer than six entries throws IndexOutOfBoundsException.
		mConfig.IMS_CONFIG_VERSION = inputLines.get(0).trim();		
		mConfig.IMS_CONFIG_USER_DOMAIN = inputLines.get(1).trim();
		mConfig.IMS_CONFIG_CSCF_IP = inputLines.get(2).trim();
		mConfig.IMS_CONFIG_CSCF_PORT = inputLines.get(3).trim();
		mConfig.IMS_CONFIG_DISPLAY_NAME = inputLines.get(4).trim();
		mConfig.IMS_CONFIG_USER_LOCAL_PORT = inputLines.get(5).trim();
		
	}
	
	/**
	 * Writes every resolver default without checking the stored flag. The name, package and
	 * version are stored as plain text, while the public ID, user agent, dual registration and
	 * video support are encrypted. It then sets the init flag to 1.
	 */
	public void InitConfigDBForce()
	{
		SettingResolver resolver = SettingResolver.getInstance();			
		
		resolver.SetSwName(mResource.getString(R.string.software_name));
		resolver.SetPackageName(mResource.getString(R.string.software_package_name));
		resolver.SetSwVer(mResource.getString(R.string.software_version));
		
		resolver.SetUserPublicID(getEncryptString(mResource.getString(R.string.ims_config_user_public_id)));
		resolver.SetUserAgent(getEncryptString(mResource.getString(R.string.ims_config_user_agent)));		
		resolver.SetDualReg(getEncryptString(mResource.getString(R.string.ims_config_dual_register)));
		resolver.SetVideoSupport(getEncryptString(mResource.getString(R.string.ims_config_video_support)));
		
		resolver.SetInitDB(1);
	}

	public void InitConfigDB()
	{
		SettingResolver resolver = SettingResolver.getInstance();	

		// The stored flag is read and logged only; it is overwritten on the next line, so the
		// defaults below run on every construction.
		int flag = resolver.GetInitDB();
		NLog.d( "InitConfigDB(), flag = " + flag );
		// always reinitialize, regardless of the stored flag
		flag = 0;
		if(flag <= 0 )
		{
			// The name, package and version are stored as plain text, which is why GetSwName,
			// GetPkName and GetSwVer return them without decrypting.
			resolver.SetSwName(mResource.getString(R.string.software_name));
			resolver.SetPackageName(mResource.getString(R.string.software_package_name));
			resolver.SetSwVer(mResource.getString(R.string.software_version));
			
			// Only the public ID is encrypted here; the user agent, dual registration and video
			// support are seeded only by InitConfigDBForce.
			resolver.SetUserPublicID(getEncryptString(mResource.getString(R.string.ims_config_user_public_id)));
			
			resolver.SetInitDB(1);
		}
	}
	
	/**
	 * Returns an empty string if encryption throws, so a failed setter stores an empty value
	 * instead of propagating the error.
	 */
	public String getEncryptString(String _str)
	{
		String _enStr = "";
    	try {
			_enStr = UtilCryto.encrypt(_str);
		} catch (Exception ex) {
			NLog.i("getEncryptString :  Error = " + ex);
		}
    	
    	return _enStr;
	}
	
	/**
	 * Returns an empty string if decryption throws, so a getter over a missing or corrupt stored
	 * value yields "".
	 */
	public String getDescryptString(String _str)
	{
		String _enStr = "";
    	try {
    		_enStr = UtilCryto.decrypt(_str);
		} catch (Exception ex) {
			NLog.i("getEncryptString :  Error = " + ex);
		}
    	
    	return _enStr;
	}
	
	// Get the SW name from the setting resolver
	public String GetSwName()
	{	    		   
		return mResolver.GetSwName();
	}
	
	// Get the SW Package name from the setting resolver
	public String GetPkName()
	{	    		 
		return mResolver.GetPackageName();
	}
	
	// Get the SW version from the setting resolver
	public String GetSwVer()
	{	    		   
		return mResolver.GetSwVer();
	}
	
	// Get the User Public ID from the setting resolver
	public String GetUserPublicID()
	{	    		   
		// Stored encrypted by SetUserPublicID or InitConfigDB, so it is decrypted before being
		// returned.
		String _id = mResolver.GetUserPublicID();
		return getDescryptString(_id);
	}
	/**
	 * Each Set method here encrypts before storing, and the matching Get method decrypts, so
	 * callers only see plain values.
	 */
	public void SetUserPublicID(String _val)
	{
		String _enStr = getEncryptString(_val);	
		mResolver.SetUserPublicID(_enStr);
	}

	// Get the User Private ID from the setting resolver
	public String GetUserPrivateID()
	{	    		   
		String _id = mResolver.GetUserPrivateID();
		return getDescryptString(_id);
	}
	public void SetUserPrivateID(String _val)
	{
		String _enStr = getEncryptString(_val);	
		mResolver.SetUserPrivateID(_enStr);
	}
	
	// Get the User Passwd from the setting resolver
	public String GetUserPasswd()
	{	    		   
		String _id = mResolver.GetUserPasswd();
		return getDescryptString(_id);
	}
	public void SetUserPasswd(String _val)
	{
		String _enStr = getEncryptString(_val);	
		mResolver.SetUserPasswd(_enStr);
	}
	
	// Get the User Agent from the setting resolver
	public String GetUserAgent()
	{	    		   
		String _id = mResolver.GetUserAgent();
		return getDescryptString(_id);
	}
	public void SetUserAgent(String _val)
	{
		String _enStr = getEncryptString(_val);	
		mResolver.SetUserAgent(_enStr);
	}
	
	// Get the User PublicUri1 from the setting resolver
	public String GetPublicUri1()
	{	    		   
		String _id = mResolver.GetPublicUri1();
		return getDescryptString(_id);
	}
	public void SetPublicUri1(String _val)
	{
		String _enStr = getEncryptString(_val);	
		mResolver.SetPublicUri1(_enStr);
	}
	
	// Get the User PublicUri2 from the setting resolver
	public String GetPublicUri2()
	{	    		   
		String _id = mResolver.GetPublicUri2();
		return getDescryptString(_id);
	}
	public void SetPublicUri2(String _val)
	{
		String _enStr = getEncryptString(_val);	
		mResolver.SetPublicUri2(_enStr);
	}
	
	// Get the User DualRegi from the setting resolver
	public String GetDualRegi()
	{	    		   
		String _id = mResolver.GetDualReg();
		return getDescryptString(_id);
	}
	public void SetDualRegi(String _val)
	{
		String _enStr = getEncryptString(_val);	
		mResolver.SetDualReg(_enStr);
	}
	
	// Get the User VideoSupport from the setting resolver
	public String GetVideoSupport()
	{	    		   
		String _id = mResolver.GetVideoSupport();
		return getDescryptString(_id);
	}
	
	public void SetVideoSupport(String _val)
	{
		String _enStr = getEncryptString(_val);	
		mResolver.SetVideoSupport(_enStr);
	}
	
	/**
	 * Returns the version captured before any rebuild, not necessarily the version now on disk.
	 */
	public String getXmlVersion()
	{
		return mXmlVersion;
	}

}
