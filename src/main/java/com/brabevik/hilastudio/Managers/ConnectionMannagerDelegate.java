/*
 * Callback through which ConnectionMannager reports each request's type, success flag and reply
 * data.
 */
package com.brabevik.hilastudio.Managers;

import org.json.JSONObject;

public interface ConnectionMannagerDelegate {
    public void ConnectionRessult(ConnectionMannager.ConnectionsTypes type, Boolean status, JSONObject dict);
}
