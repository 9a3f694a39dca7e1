/*
 * Wraps the Sovok TV JSON web API for an Android client as one shared instance that builds request
 * URLs and hands them to MyHttpRequest. Each public request method only starts the call; the reply
 * comes back later through PostExecute, which stores account data or parses the JSON into the
 * shared ResultDataObject and then notifies the registered HTTPRequestReciever. The session
 * cookies from a successful login are passed with every later request, so authenticate must
 * succeed before other calls carry a session. Login, password and protect code are held here and
 * put into the request URLs.
 */
package de.rallerel.SovokTV;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

public class SovokTvAPI {

	/**
	 * Read from Globals once, when the single instance is built, and then used as the prefix of
	 * every request URL.
	 */
	private final String KARTINA_HOST = Globals.GetSovokHost();
	
	private final String API_JSON_PATH = "/api/json/";
	private final String API_JSONP_PATH = "/api/jsonp/";
	private final String API_XML_PATH = "/api/xml/";

	/**
	 * Created lazily by getInstance; the package-private constructor keeps code outside this
	 * package on that shared object.
	 */
	private static SovokTvAPI m_instance = null;

	// daten aus auth
	private String  m_strLogin = "";
	private String  m_strPassword = "";
	private String  m_strProtectCode = "";
	/**
	 * Unix time in seconds from the login reply's account.packet_expire; GetPacketExpire turns it
	 * into text through Globals.UnixTimeToString.
	 */
	private int  m_nPacketExpire = 0;
	/**
	 * A non-null value counts as authenticated (see IsAuthenticated). It is taken from a
	 * successful LOGIN in PostExecute and set to null after a successful LOGOUT.
	 */
	private CookieStore m_cookies = null;
	private String m_strPacketName = "";
	/**
	 * Updated from the "servertime" field of any reply that has one, whatever the call was.
	 */
	private long m_nServerTime = 0;
	private String m_strURL = "";
	
	private Context m_context;
	
	private	HTTPRequestReciever m_HTTPRequestReciever = null;
	
	/**
	 * One result holder is reused for every reply, so its contents are those of the last parsed
	 * call; receivers tell calls apart by the message it carries.
	 */
	private ResultDataObject m_DataObject;
	private ArrayList<SovokTvGroup> m_arrGroups;

	private boolean m_bVODAvailable;
	private boolean m_bArchiveAvailable;
	
	private boolean m_bIconCacheSet;
	/**
	 * Maps a channel ID to its icon path; a second add for the same ID replaces the first path.
	 */
	private HashMap<Integer, String> m_IconCache;
	
	
	SovokTvAPI(){

		m_context = null;
		m_HTTPRequestReciever = null;
		m_DataObject = new ResultDataObject();
		m_arrGroups = new ArrayList<SovokTvGroup>();
		m_bVODAvailable = false;
		m_bArchiveAvailable = false;
		m_bIconCacheSet = false;
		m_IconCache = new HashMap<Integer, String>();
	}
	
	public void SetLogin(String strLogin) {
		m_strLogin = strLogin;
	}

	/**
	 * Returns the login name, the same value as GetLogin.
	 */
	public String GetUserID() {
		return m_strLogin;
	}
	
	public String GetLogin() {
		return m_strLogin;
	}

	public void SetPassword(String strPassword) {
		m_strPassword = strPassword;
	}

	public String GetPassword() {
		return m_strPassword;
	}

	public void SetProtectCode(String strPassword) {
		m_strProtectCode = strPassword;
	}
	
	public String GetProtectCode() {
		return m_strProtectCode;
	}

	/**
	 * The first call creates the instance; every later call returns that same object with all its
	 * state.
	 */
	public static SovokTvAPI getInstance() {
		if (m_instance == null) {
			m_instance = new SovokTvAPI();
		}
		return m_instance;
	}
	
	/**
	 * PostExecute calls this receiver on every reply without a null check, so it has to be set
	 * before any request is started.
	 */
	public void SetMessageReciever( HTTPRequestReciever receiver ){
		m_HTTPRequestReciever = receiver;
	}
	
	protected void SetPacketExpire( int _nPacketExpire){
		m_nPacketExpire = _nPacketExpire;
	}
	
	public String GetPacketExpire(){
		return Globals.UnixTimeToString(m_nPacketExpire);
	}

	protected void SetPacketName( String _strPacketName ){
		m_strPacketName = _strPacketName;
	}
	
	public String GetPacketName(){
		return m_strPacketName;
	}
	
	protected void SetServerTime( long _nServerTime){
		m_nServerTime = _nServerTime;
	}
	
	public long GetServerTime(){
		return m_nServerTime;
	}
	
	public void SetContext( Context _context ){
		m_context = _context;
	}
	
	public Context getContext() {
		return m_context; 
	}
	
	public ResultDataObject GetDataObject() {
		return m_DataObject;
	}
 
	/**
	 * The login and password are URL-encoded so characters such as '&' or spaces cannot break the
	 * query. No cookies are sent; PostExecute keeps the cookies of this request when the reply has
	 * no error.
	 */
	public void authenticate() {
		String strRequestMsg = String.format("%s%slogin?login=%s&pass=%s&device=all&service=all", 
									KARTINA_HOST, 
									API_JSON_PATH,
									encodeParam(m_strLogin), 
									encodeParam(m_strPassword));
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.LOGIN, strRequestMsg );
		pRequest.CreateRequest(null);
	}
	
	/**
	 * The current cookies are sent so the server ends this session; they are cleared only when the
	 * LOGOUT reply comes back without an error.
	 */
	public void logout(){
		String strRequestMsg = String.format("%s%slogout", 
									KARTINA_HOST, 
									API_JSON_PATH);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.LOGOUT, strRequestMsg );
		pRequest.CreateRequest(m_cookies);

		return;
	}
	
	/**
	 * When the ShowAllChannels preference is on, the query asks for all channels and adds the
	 * protect code; otherwise the plain channel list is requested. The returned list is the group
	 * list held here, not the reply of this request.
	 */
	public ArrayList<SovokTvGroup> GetChannelList() 
	{
		String strRequestMsg;
		if( Globals.ShowAllChannels(m_context) ) {
			strRequestMsg = String.format("%s%schannel_list?show=all&protect_code=%s",
					KARTINA_HOST, 
					API_JSON_PATH, m_strProtectCode);
		}
		else {
			strRequestMsg = String.format("%s%schannel_list",
					KARTINA_HOST, 
					API_JSON_PATH);
		}
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.CHANNEL_LIST, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
		
		return m_arrGroups;
	}
	
	/**
	 * Builds the same URL as GetChannelList but tags it UPDATE_CHANNEL_LIST, so the receiver can
	 * tell an update from a first load, though PostExecute parses both the same way.
	 */
	public ArrayList<SovokTvGroup> GetChannelListEx() 
	{
		String strRequestMsg;
		if( Globals.ShowAllChannels(m_context) ) {
			strRequestMsg = String.format("%s%schannel_list?show=all&protect_code=%s",
					KARTINA_HOST, 
					API_JSON_PATH, m_strProtectCode);
		}
		else {
			strRequestMsg = String.format("%s%schannel_list",
					KARTINA_HOST, 
					API_JSON_PATH);
		}
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.UPDATE_CHANNEL_LIST, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
		
		return m_arrGroups;
	}
	
	/**
	 * Always asks for all channels with the protect code, ignoring the ShowAllChannels preference.
	 */
	public ArrayList<SovokTvGroup> GetChannelListFull() 
	{
		String strRequestMsg = String.format("%s%schannel_list?show=all&protect_code=%s",
				KARTINA_HOST, 
				API_JSON_PATH, m_strProtectCode);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.CHANNEL_LIST_FULL, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
		
		return m_arrGroups;
	}
	
	/**
	 * Flattens the groups into one list, group by group and in stored order, and writes each
	 * group's name into its channels. This changes the channel objects held in the groups, not
	 * copies.
	 */
	public ArrayList<SovokTvChannel> GetAllChannels() {
		ArrayList<SovokTvChannel> array = new  ArrayList<SovokTvChannel>();
		for(int i = 0; i < m_arrGroups.size(); i++){
			ArrayList<SovokTvChannel> tmp = m_arrGroups.get(i).GetChannels();
			for(int j = 0; j < tmp.size(); j++){
				SovokTvChannel channel = tmp.get(j);
				channel.SetGroup(m_arrGroups.get(i).GetName());
				array.add(channel);
			}
		}
		return array;
	}
	
	/**
	 * Asks for the live stream URL of channel cid; the reply is parsed by ParseURL on the shared
	 * data object.
	 */
	public String GetURL(int cid) {
		String strRequestMsg = String.format("%s%sget_url?cid=%d&protect_code=%s",
				KARTINA_HOST, 
				API_JSON_PATH, cid, m_strProtectCode);
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.URL, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
		
		return m_strURL;
	}

	/**
	 * epg_start is sent as the gmt parameter, so the server returns an archive URL for that start
	 * time.
	 */
	public String GetURL(int cid, long epg_start) {
		String strRequestMsg = String.format("%s%sget_url?cid=%d&gmt=%d&protect_code=%s",
				KARTINA_HOST, 
				API_JSON_PATH, cid, epg_start, m_strProtectCode);
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.URL, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
		
		return m_strURL;
	}

	public void GetEPG(int cid, long day) 
	{
		// day is Unix seconds. It is formatted as day, month and two-digit year in the
		// Europe/Berlin zone, so an instant at 23:30 GMT on one day is already the next day there
		// and requests that next day's EPG.
		Date date = new Date( 1000L * day);
		SimpleDateFormat fmt = new SimpleDateFormat( "ddMMyy"); 
		fmt.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		String strRequestMsg = String.format("%s%sepg?cid=%d&day=%s",
												KARTINA_HOST, 
												API_JSON_PATH, 
												cid,
												fmt.format(date) );
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.EPG, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}

	public void GetEPG3( long day ) 
	{
		// The value is sent unchanged as dtime, with a fixed 24-hour period.
		String strRequestMsg = String.format("%s%sepg3?dtime=%d&period=24", 
										KARTINA_HOST, 
										API_JSON_PATH,
										day );
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.EPG3, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}
	
	// cmd = "reset_channels";
	public void ResetChannels() {
		// reset_channels is sent as the rule command, with the protect code.
		String strRequestMsg = String.format("%s%srule?cmd=%s&protect_code=%s",
				KARTINA_HOST, 
				API_JSON_PATH, "reset_channels", m_strProtectCode);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.RESET_CHANNELS, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}

	// cmd = "show_channel"
	// cmd = "hide_channel"
	public void ShowHideChannel(int cid, boolean bShow) {
		// bShow true sends show_channel, false sends hide_channel; the reply has no parse case in
		// PostExecute.
		String strCmd = "show_channel";
		if(!bShow)
			strCmd = "hide_channel";
		String strRequestMsg = String.format("%s%srule?cmd=%s&cid=%d&protect_code=%s",
				KARTINA_HOST, 
				API_JSON_PATH, strCmd, cid, m_strProtectCode);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.SHOW_HIDE_CHANNEL, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}

	public void GetVODGenres(String GenreID, String strSearch) {
		// An empty genre ID fetches the genre list; any other ID fetches page 1 of that genre's
		// films through GetVODList.
		if ("".equals(GenreID)) {
				String strRequestMsg = String.format("%s%s%s",
						KARTINA_HOST, 
						API_JSON_PATH, "vod_genres");
				MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.VOD_GENRES, strRequestMsg );
				pRequest.CreateRequest(m_cookies);
		}
		else {
			GetVODList(GenreID, 1, strSearch);
		}
	}


	/**
	 * strGenreID must not be null, as it is compared with equalsIgnoreCase first. Traced cases:
	 * VOD_LAST_ITEMS gives "type=last&nums=50"; VOD_LAST_SEARCH_ITEMS gives
	 * "type=text&nums=50&query=" plus the encoded search text; genre "7" with page 1 gives
	 * "type=last&nums=200&genre=7"; any other genre with page -1 gives just "type=last". The page
	 * number is not sent.
	 */
	public void GetVODList(String strGenreID, int nPage, String strSearch) {
		String strParams = "type=last";
        if (strGenreID.equalsIgnoreCase(Globals.VOD_LAST_ITEMS)){
        strParams += String.format("&nums=%d",50);
        }else if (strGenreID.equalsIgnoreCase(Globals.VOD_LAST_SEARCH_ITEMS)){
            strParams="type=text";
        strParams += String.format("&nums=%d",50);
         strParams += String.format("&query=%s",encodeParam(strSearch));
        }else if(nPage!=-1){
            strParams += String.format("&nums=%d",200);
            strParams += String.format("&genre=%s",strGenreID);
        }
		
		String strRequestMsg = String.format("%s%svod_list?%s",
				KARTINA_HOST, 
				API_JSON_PATH, strParams);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.VOD_LIST, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}

	public void GetVODFilmData(String filmID) {
		// The film ID is put into the URL as given.
		String strRequestMsg = String.format("%s%svod_info?id=%s",
				KARTINA_HOST, 
				API_JSON_PATH, filmID);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.VOD_FILM_DATA, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}

	public void GetVODStreamURL(String filmID) {
		String strRequestMsg = String.format("%s%svod_geturl?fileid=%s",
				KARTINA_HOST, 
				API_JSON_PATH, filmID);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.VOD_FILM_URL, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}
	
	/**
	 * Each settings getter asks for one variable; PostExecute sends the reply to the matching
	 * Parse method by its call type.
	 */
	public void GetStreamServers() {
		String strRequestMsg = String.format("%s%ssettings?var=stream_server",
				KARTINA_HOST, 
				API_JSON_PATH);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.SETTINGS_GET_STREAM_SERVER, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}
	
	public void SetStreamServer(String StreamServer) {
		// The settings setters send var and val in the query; their reply types have no parse
		// case, so only the error state and message reach the receiver.
		String strRequestMsg = String.format("%s%ssettings_set?var=stream_server&val=%s",
				KARTINA_HOST, 
				API_JSON_PATH, StreamServer);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.SETTINGS_SET_STREAM_SERVER, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}
	
	public void GetTimeshift() {
		String strRequestMsg = String.format("%s%ssettings?var=timeshift",
				KARTINA_HOST, 
				API_JSON_PATH);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.SETTINGS_GET_TIMESHIFT, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}
	
	public void SetTimeshift(String Timeshift) {
		String strRequestMsg = String.format("%s%ssettings_set?var=timeshift&val=%s",
				KARTINA_HOST, 
				API_JSON_PATH, Timeshift);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.SETTINGS_SET_TIMESHIFT, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}

	public void GetTimezone() {
		String strRequestMsg = String.format("%s%ssettings?var=timezone",
				KARTINA_HOST, 
				API_JSON_PATH);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.SETTINGS_GET_TIMEZONE, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}
	
	public void SetTimezone(String Timezone) {
		String strRequestMsg = String.format("%s%ssettings_set?var=timezone&val=%s",
				KARTINA_HOST, 
				API_JSON_PATH, Timezone);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.SETTINGS_SET_TIMEZONE, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}

	public void GetBitrate() {
		String strRequestMsg = String.format("%s%ssettings?var=bitrate",
				KARTINA_HOST, 
				API_JSON_PATH);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.SETTINGS_GET_BITRATE, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}
	
	public void SetBitrate(String Bitrate) {
		String strRequestMsg = String.format("%s%ssettings_set?var=bitrate&val=%s",
				KARTINA_HOST, 
				API_JSON_PATH, Bitrate);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.SETTINGS_SET_BITRATE, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}

	public void GetCaching() {
		String strRequestMsg = String.format("%s%ssettings?var=http_caching",
				KARTINA_HOST, 
				API_JSON_PATH);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.SETTINGS_GET_CACHING, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}
	
	public void SetCaching(String Caching) {
		String strRequestMsg = String.format("%s%ssettings_set?var=http_caching&val=%s",
				KARTINA_HOST, 
				API_JSON_PATH, Caching);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.SETTINGS_SET_CACHING, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}
	
	
	public void SetParentCode(String Code) {
		// Sets the parental code through the pcode setting variable.
		String strRequestMsg = String.format("%s%ssettings_set?var=pcode&val=%s",
				KARTINA_HOST, 
				API_JSON_PATH, Code);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.SETTINGS_SET_PARENT_CODE, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}
	
	public void SetFavorite(int cid) {
		// Favorite set and remove replies fall to the default case in PostExecute and are not
		// parsed.
		String strRequestMsg = String.format("%s%sfavorites_set?cid=%d",
				KARTINA_HOST, 
				API_JSON_PATH, cid);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.FAVORITES_SET_CHANNEL, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}

	public void RemoveFavorite(int cid) {
		String strRequestMsg = String.format("%s%sfavorites_remove?cid=%d",
				KARTINA_HOST, 
				API_JSON_PATH, cid);
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.FAVORITES_REMOVE_CHANNEL, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
	}

	public void GetFavorites() {
	}

	/**
	 * True once a LOGIN reply without error has stored cookies, until a LOGOUT reply without error
	 * clears them.
	 */
	public boolean IsAuthenticated() {
		return m_cookies != null; }
	
	public void SearchInEPG(String strText){
		Date cur_time = new Date(System.currentTimeMillis());
		// The date is the current day in GMT, formatted as day, month and two-digit year, and the
		// search text is URL-encoded.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.setTime(cur_time);
		SimpleDateFormat fmt = new SimpleDateFormat( "ddMMyy"); 
		fmt.setCalendar(cal);
		String strDate = fmt.format(cur_time);
		
		String strRequestMsg = String.format("%s%sopen_epg?callback=epg_ret&period=now&sort=channels&cid=0&dt=%s&q=%s",
				KARTINA_HOST, 
				API_JSON_PATH, strDate, encodeParam(strText));
		
		MyHttpRequest pRequest = new MyHttpRequest(this, Globals.APICalls.EPG_SEARCH, strRequestMsg );
		pRequest.CreateRequest(m_cookies);
		
	}
	
	/**
	 * Runs with the parsed reply of one request; pJSONObj is null when no JSON was produced. The
	 * method always returns null, and an "error" value that is not an object makes getJSONObject
	 * throw a JSONException to the caller.
	 */
	public JSONObject PostExecute(MyHttpRequest pHTTPRequest, JSONObject pJSONObj)
			throws InterruptedException, JSONException {

		// With no JSON (connection error or a body that is not JSON) the receiver gets an error.
		if (pJSONObj == null) {
			m_DataObject.SetHaveLastError(true);
			m_DataObject.SetLastErrorCode(Globals.NO_ERROR);
			m_DataObject.SetLastMessage(pHTTPRequest.GetMsg());
			m_HTTPRequestReciever.OnReceiveResult(m_DataObject);
		} else {
			try {
				// Any reply may carry the server time; a value that is not an int is logged and
				// the old value kept.
				if( pJSONObj.has("servertime"))
					SetServerTime(pJSONObj.getInt("servertime"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// The call type recorded when the request was built decides the parse case below and
			// is passed on as the last message.
			Globals.APICalls msg = pHTTPRequest.GetMsg();
			
			// A reply is parsed only when it has no "error" key. Only a successful LOGIN keeps
			// the cookies.
			if( !pJSONObj.has("error") )
				switch (msg) {
				case LOGIN:
					// The cookies of the login request become the session sent with all later
					// requests.
					m_cookies = pHTTPRequest.GetCookies();
					CreateAuthenticateData(pJSONObj);
					break;

				case LOGOUT:
					// Clearing the cookies makes IsAuthenticated return false.
					m_cookies = null;
					break;

				case CHANNEL_LIST:
				case UPDATE_CHANNEL_LIST:
				case CHANNEL_LIST_FULL:
					// All three channel list calls are parsed the same way.
					m_DataObject.GetChannelList(pJSONObj);
					break;

				case URL:
					m_DataObject.ParseURL(pJSONObj);	
					break;

				case EPG:
					m_DataObject.ParseEPG(pJSONObj);	
					break;

				case EPG3:
					m_DataObject.ParseEPG3(pJSONObj);	
					break;

				case VOD_GENRES:
					m_DataObject.ParseVODGenres(pJSONObj);
					break;

				case VOD_LIST:
					m_DataObject.ParseVODList(pJSONObj);
					break;

				case VOD_FILM_DATA:
					m_DataObject.ParseVODFilmData(pJSONObj);
					break;

				case VOD_FILM_URL:
					m_DataObject.ParseVODFilmURL(pJSONObj);
					break;

				case SETTINGS_GET_BITRATE:
					m_DataObject.ParseBitrate(pJSONObj);
					break;

				case SETTINGS_GET_STREAM_SERVER:
					m_DataObject.ParseStreamServers(pJSONObj);
					break;

				case SETTINGS_GET_CACHING:
					m_DataObject.ParseCaching(pJSONObj);
					break;

				case SETTINGS_GET_TIMESHIFT:
					m_DataObject.ParseTimeshift(pJSONObj);
					break;

				case SETTINGS_GET_TIMEZONE:
					m_DataObject.ParseTimezone(pJSONObj);
					break;

				case FAVORITES_GET:
					m_DataObject.ParseFavorites(pJSONObj);
					break;

				case EPG_SEARCH:
					m_DataObject.ParseEPGSearch(pJSONObj);
					break;

				// Setters, rule commands and favorite changes have no data to parse here.
				default:
					break;
				}
			
			// The error code is reset to NO_ERROR (555) for every reply, so a stale code never survives. It
			// is replaced only when "error" is an object with a "code" field. If "error" is not an
			// object, getJSONObject throws out of this method before the receiver is called.
			m_DataObject.SetHaveLastError(pJSONObj.has("error") );
			// default code when the server reports no specific one
			m_DataObject.SetLastErrorCode(Globals.NO_ERROR);
			if( pJSONObj.has("error") ){
				JSONObject err;
				err = pJSONObj.getJSONObject("error");
				if(err != null && err.has("code"))m_DataObject.SetLastErrorCode(err.getInt("code"));
			}
			// Receivers read this message to know which parse result the shared data object now
			// holds.
			m_DataObject.SetLastMessage(msg);
			m_HTTPRequestReciever.OnReceiveResult(m_DataObject);
		}
		return null;
	}
	
	/**
	 * Each field is read on its own, so a missing or badly typed field is logged and leaves the
	 * earlier value in place. packet_name, vod and archive are read only when present.
	 */
	private void CreateAuthenticateData(JSONObject pJSONObj ){
		JSONObject pTemp = null;
		try {
			pTemp = pJSONObj.getJSONObject("account");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if( pTemp != null ){
			try {
				// Unlike the other fields, a missing packet_expire throws inside getInt; the
				// exception is caught and logged.
				SetPacketExpire(pTemp.getInt("packet_expire"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if( pTemp.has("packet_name") )
					SetPacketName(pTemp.getString("packet_name") );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		JSONObject pServices = null;
		try {
			pServices = pJSONObj.getJSONObject("services");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if( pServices != null ){
			try {
				// vod and archive must be JSON booleans; other types throw, are logged, and keep
				// the old flag.
				if ( pServices.has("vod") )
					SetVODAvailable( pServices.getBoolean("vod"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if ( pServices.has("archive") )
					SetArchiveAvailable( pServices.getBoolean("archive"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void SetVODAvailable(boolean bSet) {
		m_bVODAvailable = bSet;
	}

	/**
	 * A null value is encoded as an empty string. Form encoding turns "a b&c" into "a+b%26c".
	 * UTF-8 is always supported by Java, so the exception branch is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	private void SetArchiveAvailable(boolean bSet) {
		m_bArchiveAvailable = bSet;
	}

	public boolean IsVODAvailable() { return m_bVODAvailable; }

	public boolean IsArchiveAvailable() { return m_bArchiveAvailable; }

	/**
	 * Keys the cache by channel ID and marks it as set once any entry has been added.
	 */
	public void AddIconCache(SovokTvChannel channel){
		m_IconCache.put(channel.GetID(), channel.GetIconPath());
		m_bIconCacheSet = true;
	}
	
	/**
	 * Scans every entry and returns "" when no channel ID matches.
	 */
	public String GetChannelIconPath( int nID ){
		String strPath = "";
		for (Map.Entry<Integer, String> entry : m_IconCache.entrySet()) {
			// The Integer key is unboxed before comparing, so IDs match by value.
			if( entry.getKey() == nID ){
				strPath = entry.getValue();
				break;
			}
		}
		return strPath; 
	}
}
