/*
 * Stores favorite channels in the local Database through one lazily created shared instance. Each
 * add, remove or lookup opens its own Database from the stored Context and closes it before
 * returning. SetContext supplies that Context; until it is called, the field is null.
 */
package de.rallerel.SovokTV;

import android.content.Context;

class FavoritesManager {	
	private static FavoritesManager m_instance = null;
	private Context m_Context = null;
	
	private FavoritesManager() {}
	
	public static FavoritesManager getInstance() {
		if(m_instance == null)
			m_instance = new FavoritesManager();
		
		return m_instance;
	}
	
	public boolean AddFavorite(int cid) {
		Database db = new Database(m_Context);
		db = db.open();
		
		boolean bRet = db.fav_AddChannel(cid);
		db.close();
		return bRet;
	}
	
	/**
	 * The server's place is not stored; the channel is added as by AddFavorite(cid).
	 */
	public boolean AddFavorite(int place, int cid) {
		return AddFavorite(cid);
	}
	
	public void RemoveFavorite(int cid) {
		Database db = new Database(m_Context);
		db = db.open();
		
		db.fav_DeleteChannel(cid);
		db.close();	
	}
	
	public boolean Exist(int cid) {
		Database db = new Database(m_Context);
		db = db.open();
		
		boolean bRet = db.fav_ChannelExist(cid);
		
		db.close();	
		
		return bRet;
	}
	
	/**
	 * Reports no capacity limit; it returns false in every case.
	 */
	public boolean IsFull() {
		return false;
	}	
	
	public void SetContext(Context context) {
		m_Context = context;
	}
}
