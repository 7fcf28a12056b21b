/*
 * Converts Gson JSON objects that describe services into ServiceModel instances. parseService maps
 * a single object and sets level 1 only when a title is present. parseServiceList maps each array
 * element to a level-2 model tagged with the caller's label. The shared instance captures the
 * application's global context when it is constructed; neither parse method reads it.
 */
package com.dorravex.OAConnect.manager.json;

import android.content.Context;

import com.dorravex.OAConnect.model.ServiceModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ServiceJsonManager {

	private static ServiceJsonManager instance = null;
	Context context;


	public static ServiceJsonManager getInstance() {
		if (instance == null) {
			instance = new ServiceJsonManager();
		}
		return instance;
	}

	public ServiceJsonManager() {
		this.context = GlobalApplication.globalContext;
	}

	/**
	 * Type conversions such as getAsFloat throw on values of the wrong kind, and nothing here
	 * catches them. This single-object form does not read isLogin or isNative.
	 */
	public ServiceModel parseService(JsonObject object){
		ServiceModel model = new ServiceModel();
		if (object.has("id")) {
			model.serviceId = object.get("id").getAsString();
		}
		if (object.has("title")) {
			model.serviceName = object.get("title").getAsString();
			model.serviceLevel = 1;

		}
		if (object.has("img")) {
			model.serviceIcon = object.get("img").getAsString();
		}
		if (object.has("url")) {
			model.serviceUrl = object.get("url").getAsString();
		}
		if (object.has("desktopUrl")) {
			model.serviceDesp = object.get("desktopUrl").getAsString();
		}
		if (object.has("appVersion")) {
			model.serviceVersion = object.get("appVersion").getAsFloat();
		}
		if (object.has("imgRate")) {
			model.imgRate = object.get("imgRate").getAsString();
		}
		return model;
	}
	/**
	 * Parses a JSON array of services; each entry is tagged with the given label.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> parseServiceList(JsonArray jsonArrayRoomList, String lable) {
		// A null array yields an empty list rather than null.
		List<T> objs = null;
		try {
			objs = new ArrayList<T>();
			if (jsonArrayRoomList == null) return objs;
			for (int i = 0; i < jsonArrayRoomList.size(); i++) {
				// Each element has its own try, so a bad element is skipped while the rest are
				// still parsed. For example, a three-element array whose second entry is a plain
				// string yields two models.
				try {
				JsonObject jsonObj = jsonArrayRoomList.get(i).getAsJsonObject();
				ServiceModel model = new ServiceModel();
				if (jsonObj.has("id")) {
					model.serviceId = jsonObj.get("id").getAsString();
				}
				if (jsonObj.has("title")) {
					model.serviceName = jsonObj.get("title").getAsString();
				}
				if (jsonObj.has("img")) {
					model.serviceIcon = jsonObj.get("img").getAsString();
				}
				if (jsonObj.has("url")) {
					model.serviceUrl = jsonObj.get("url").getAsString();
				}
				if (jsonObj.has("desktopUrl")) {
					model.serviceDesp = jsonObj.get("desktopUrl").getAsString();
				}
				if (jsonObj.has("appVersion")) {
					model.serviceVersion = jsonObj.get("appVersion").getAsFloat();
				}
				if (jsonObj.has("isLogin")) {
					model.isLogin = jsonObj.get("isLogin").getAsBoolean();
				}
				if (jsonObj.has("isNative")) {
					model.isNative = jsonObj.get("isNative").getAsBoolean();
				}
				// The level and label are set on every parsed element, whatever fields it had.
				model.serviceLevel = 2;
				model.serviceType = lable;
				objs.add((T) model);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objs;
	}
}
