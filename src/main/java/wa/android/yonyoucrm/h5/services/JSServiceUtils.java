/*
 * Converts between Java objects and org.json values. `transform` walks Java values recursively
 * into JSONObject and JSONArray. `transformJson2Obj` walks JSON back into Map and List.
 * `transformJson2Js` turns the String entries of a map into JavaScript `var` statements.
 */
package wa.android.yonyoucrm.h5.services;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.FuncVO;

public class JSServiceUtils {
	/**
	 * JavaBean对象转换为间接的JSonObject
	 */
	public static Object transform(Object object) throws IllegalAccessException, JSONException {
		Object jsonObj = null;
		if (object == null) {
			return jsonObj;
		}
		
		// Strings, boxed primitives and Character pass through unchanged; every other type is
		// rebuilt below.
		if(object instanceof String || object instanceof Short ||  
				object instanceof Integer ||  object instanceof Long ||  
				object instanceof Float ||  object instanceof Double ||  
				object instanceof Boolean ||  object instanceof Byte ||  
				object instanceof Character){   
			//若为基本类型，不做转换
			jsonObj = object;
		}
		else if (object instanceof List) {
			JSONArray objJson = new JSONArray();
			List<Object> records = (List) object;
			for (Object obj : records) {
				Object objItem = transform(obj);
				objJson.put(objItem);
			}
			jsonObj = objJson;
		} else if (object instanceof Map) {
			JSONObject objJson = new JSONObject();
			jsonObj = objJson;
			
			Map<String, Object> objMap = (Map) object;
			// Keys must be Strings. A value that transforms to null is handed to `JSONObject.put`,
			// which removes the key, so null entries are absent from the output.
			for (Map.Entry<String, Object> entry : objMap.entrySet()) {
			    String key = entry.getKey();
			    Object obj = entry.getValue();
			    Object objItem = transform(obj);
			    objJson.put(key, objItem);
			}
		} else if (object instanceof FuncVO){
			JSONObject objJson = new JSONObject();
			jsonObj = objJson;
			
			FuncVO vo = (FuncVO) object;
			// FuncVO writes its code as `funcode` and `getwInid()` as `winid`. FunInfoVO, below,
			// writes the same keys plus `orgid`.
			objJson.put("funcode", vo.getCode());
			objJson.put("bnstype", vo.getBnstype());
			objJson.put("name", vo.getName());
			objJson.put("winid", vo.getwInid());
		} else if (object instanceof FunInfoVO){
			JSONObject objJson = new JSONObject();
			jsonObj = objJson;
			
			FunInfoVO vo = (FunInfoVO) object;
			objJson.put("funcode", vo.getFuncode());
			objJson.put("bnstype", vo.getBnstype());
			objJson.put("name", vo.getName());
			objJson.put("orgid", vo.getOrgid());
			objJson.put("winid", vo.getWinid());
		} else {
			JSONObject objJson = new JSONObject();
			jsonObj = objJson;
			
			//getDeclaredFields无法获取继承字段
			Class clz = object.getClass();
			Field[] fields = clz.getDeclaredFields();
			for (Field filed : fields) {
				filed.setAccessible(true);
				Object objItem = filed.get(object);
				if (objItem != null){
					objJson.put(filed.getName(), transform(objItem));
				}
			}
		}
		
		return jsonObj;
	}
	
	/**
	 * 间接的JSonObject转换成Map对象<String, Object>
	 */
	public static Object transformJson2Obj(Object object) throws IllegalAccessException, JSONException {
		
		// Strings, numbers and booleans are returned as they are.
		if(object instanceof String || object instanceof Number || object instanceof Boolean){   
			//字符串直接返回
			return object;
		}
		
		// Any value that is not a string, number, boolean, JSONObject or JSONArray,
		// JSONObject.NULL included, converts to null.
		Object jsonObj = null;
		if (object instanceof JSONObject) {
			Map<String, Object> objMap = new HashMap<String, Object>();
			jsonObj = objMap;
			
			JSONObject objJson = (JSONObject) object;
			// `names()` is null for an empty object, which yields an empty map.
			JSONArray names = objJson.names();
			if (names != null){
				int nLen = names.length();
				for (int i = 0; i < nLen; i++) {
					String astrName = names.optString(i);
					objMap.put(astrName, transformJson2Obj(objJson.opt(astrName)));
				}
			}
		} else if (object instanceof JSONArray) {
			List<Object> objList = new ArrayList<Object>();
			jsonObj = objList;

			JSONArray records = (JSONArray) object;
			int mLen = records.length();
			for (int i = 0; i < mLen; i++) {
				// Every array element is converted and added as it is.
				objList.add(transformJson2Obj(records.opt(i)));
			}
		}
		
		return jsonObj;
	}
	
	/**
	 * 将Map转换为js变量对象
	 * 
	 * @param map 要转换的Map<String, Object>
	 * @return String 返回转换结果
	 */
	public static String transformJson2Js(Map<String, Object> map) {
		String js;
		if (map == null) {
			js = null;
		} else {
			js = "";
			try {
				// Only String values with non-empty keys are emitted, and `quote` escapes them.
				// For example, `{"a":"x","b":5}` gives `var a = "x";` and skips `b`.
				for (String name : map.keySet()) {
					//key--JS变量名, 其值为字符串类型
					if (!"".equals(name) && map.get(name) instanceof String)
						js += ("var " + name + " = " + JSONObject.quote((String) map.get(name)) + ";");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A map without usable String entries returns null, the same as a null map.
			if ("".equals(js)) {
				js = null;
			}
		}
		
		return js;
	}
}
