/*
 * Downloads an XML document from a URL and flattens it into three parallel lists, then answers
 * lookups against that flat form. Each start tag with attributes adds a "type" entry holding its
 * first attribute, and each text event adds a "value" entry; both are keyed by the
 * backslash-joined path of the open tags. The other static methods take the map returned by
 * getXmlParseMapInfo. They scan its "keys", "types" and "values" lists in document order by a
 * shared index, so the lists must stay equal in length and in their original order.
 * getPageInfo2JSon and getSyncInfo2JSonList pick one numbered section and turn its entries into
 * JSON.
 */
package com.lorralio.imba.common;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetXmlParserMap { 
	static final String _TAG = "GetXmlParserMap";
	/**
	 * splitString joins path segments with a single backslash; splitPatten is the same character
	 * escaped for String.split, which takes a regular expression.
	 */
	static final String splitString = "\\";
	static final String splitPatten = "\\\\";
	
	/**
	 * XML 내용 파싱하여 HashMap 형태로 정보 수집 및 데이터 리턴
	 * @param Xml
	 * @return HashMap xmlinfoMap ("keys", "types", "values"), 실패 시 null
	 */
	public static HashMap getXmlParseMapInfo(String Xml) {
		
		HashMap xmlinfoMap = new HashMap();
		// keys, types and values are parallel lists: every add to one list below is matched by an
		// add to the other two, so index i describes one entry across all three.
		ArrayList xmlinfoKeys = new ArrayList();
		ArrayList xmlinfoTypes = new ArrayList();
		ArrayList xmlinfoValue = new ArrayList();
		URL urlData = null;
		InputStream inputStream = null;
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		int eventType;
		try {
			// The parameter is a URL, not XML text, so the document is fetched over the network; a
			// malformed URL or a failed read ends in the null return below.
			urlData = new URL(Xml);
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
			inputStream = urlData.openStream();
			// A null encoding lets the pull parser detect the encoding from the document itself.
			parser.setInput(inputStream, null);
			eventType = parser.getEventType();
			String xmlCatalogKey = "";
			String[] arrKey;
			
			while (eventType != XmlPullParser.END_DOCUMENT){
			     switch (eventType) {
			         case XmlPullParser.START_DOCUMENT:
			             // Start processing the XML file
		    		 break;
	    		 	case XmlPullParser.START_TAG:
				    	 // Start processing an element with the following qualified name
 	    		 		if (xmlCatalogKey.equals("")) {
 	    		 			xmlCatalogKey = parser.getName();
 	    		 		}
 	    		 		else {
 	    		 			xmlCatalogKey += splitString+parser.getName();
 	    		 		}
 	    		 		HashMap atrInfoMap = new HashMap();
 	    		 		
 	    		 		// Only index 0 does anything, so one entry is recorded per tag and it
 	    		 		// holds only the first attribute; later lookups rely on that single-key
 	    		 		// map when they take keySet().toArray()[0].
 	    		 		for (int iAttributeIndex = 0; iAttributeIndex < parser.getAttributeCount(); iAttributeIndex++) {
 	    		 			if (iAttributeIndex==0) {
 	    		 				xmlinfoKeys.add(xmlCatalogKey);
 	    		 				xmlinfoTypes.add("type");
 	    		 				atrInfoMap.put(parser.getAttributeName(iAttributeIndex), parser.getAttributeValue(iAttributeIndex));
 	    		 			}
 	    		 		}
 	    		 		// Tags without attributes add nothing here, which keeps values in step
 	    		 		// with the keys and types added above.
 	    		 		if (parser.getAttributeCount()>0) {
 	    		 			xmlinfoValue.add(atrInfoMap);
 	    		 		}
		         	break;
	    		 	case XmlPullParser.END_TAG:
	    		 		// Closing a tag drops the last segment: "feed\entry\link" splits into
	    		 		// three parts and the loop rebuilds "feed\entry" from the first two.
	    		 		// Closing the root leaves an empty key.
	    		 		arrKey = xmlCatalogKey.split(splitPatten);
	    		 		xmlCatalogKey = "";
	    		 		for (int iKeyIndex = 0; iKeyIndex < arrKey.length-1; iKeyIndex++) {
	    		 			if (iKeyIndex==0) {
	    		 				xmlCatalogKey = arrKey[iKeyIndex];
	    		 			}
	    		 			else {
	    		 				xmlCatalogKey += splitString+arrKey[iKeyIndex];
	    		 			}
	    		 		}
		    		 break;
			         // Text that follows a closing tag is filed under the parent path, because the
			         // key was already shortened. Whitespace between tags also arrives here as
			         // TEXT, so values can hold whitespace-only entries.
			         case XmlPullParser.TEXT:
							// A text block was encountered; store it as a value of the current key
			        	xmlinfoKeys.add(xmlCatalogKey);
	    		 		xmlinfoTypes.add("value");
	    		 		HashMap valueInfoMap = new HashMap();
	    		 		valueInfoMap.put("value", parser.getText());
	    		 		xmlinfoValue.add(valueInfoMap);
			        break;
			         case XmlPullParser.END_DOCUMENT:
			             // Done with processing the XML file
		    		 break;
				default :
     			  break;
			    } // (END) switch each element tag type
			    eventType = parser.next();
			 } // (END) while not document end
			
			// The lists are published only after the whole document has been parsed.
			xmlinfoMap.put("keys", xmlinfoKeys);
			xmlinfoMap.put("types", xmlinfoTypes);
			xmlinfoMap.put("values", xmlinfoValue);
		    
		}catch (Exception e) {
			// Every Exception, such as a network or parse error, yields null rather than a partial
			// map; Errors are rethrown by the next clause.
			xmlinfoMap = null;
		}catch (Throwable t){
			throw t;
		}finally {
			// The stream is closed whether parsing succeeded or not, and a failure to close is
			// ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		
		return xmlinfoMap;
	}
	
	/**
	 * DOCUMENT 로딩 후 지정된 PATH 의 type 정보 순회
	 */
	public void execXmlParse(){
		// Parses the fixed manifest document and, when that succeeds, fetches every attribute
		// entry at path feed\entry\link\price and visits each entry's attribute names.
		HashMap xmlParseMapInfo = GetXmlParserMap.getXmlParseMapInfo("http://www.manifest-host.example/mobile/manifest.xml");		
		HashMap xmlCurrentTagInfoMulti;
		String typeText = "type";
		String valueText = "value";
		
		if (xmlParseMapInfo != null && xmlParseMapInfo.size()>0) {
			xmlCurrentTagInfoMulti = GetXmlParserMap.getXmlInfoKeyMultiValue(xmlParseMapInfo, "feed\\entry\\link\\price", typeText);
			// getXmlInfoKeyMultiValue keys its result by Integer 0..n-1, so get(iOccurrenceIndex)
			// autoboxes the loop index and finds each occurrence in document order.
			for (int iOccurrenceIndex = 0; iOccurrenceIndex < xmlCurrentTagInfoMulti.size(); iOccurrenceIndex++) {
				HashMap map = (HashMap)xmlCurrentTagInfoMulti.get(iOccurrenceIndex);
				if (typeText.equals(typeText)) {
					Object[] keys = map.keySet().toArray();
					for (int iAttributeIndex = 0; iAttributeIndex < keys.length; iAttributeIndex++) {
						String key = (String)keys[iAttributeIndex];
					}
				}
				else if (typeText.equals(valueText)) {
					// value 유형은 처리하지 않음
				}
				
			}
		}
		
	}
	
	/**
	 * xml (STRING) PATH 검색 키로 검색된 xml 정보 HashMap 데이터 구조로 리턴
	 * @param xmlinfoMap
	 * @param xmlPathSearchVal
	 * @param searchType
	 * @return HashMap xmlInfoListMap
	 */
	public static HashMap getXmlInfoKeyMultiValue(HashMap xmlinfoMap, String xmlPathSearchVal, String searchType) {
		// Maps Integer positions 0, 1, 2... to matching entries; using size() as the next key
		// numbers the matches in document order. An unmatched path, or a searchType other than
		// "type" or "value", leaves the map empty.
		HashMap xmlInfoListMap = new HashMap();
		try {
			ArrayList xmlinfoKeys = (ArrayList)xmlinfoMap.get("keys");
			ArrayList xmlinfoTypes = (ArrayList)xmlinfoMap.get("types");
			ArrayList xmlinfoValue = (ArrayList)xmlinfoMap.get("values");
			
			for (int index = 0; index < xmlinfoKeys.size(); index++) {
				String key = String.valueOf(xmlinfoKeys.get(index)); 
				String type = String.valueOf(xmlinfoTypes.get(index));
				HashMap mapValue = (HashMap)xmlinfoValue.get(index);
				// The stored map is the same object held in the values list, so changing it
				// changes the parsed data as well.
				if (type.equals("type")&&searchType.equals("type")) {
					if (xmlPathSearchVal.equals(key)){
						xmlInfoListMap.put(xmlInfoListMap.size(), (HashMap)mapValue);
					}
				}
				else if (type.equals("value")&&searchType.equals("value")){
					if (xmlPathSearchVal.equals(key)){
						xmlInfoListMap.put(xmlInfoListMap.size(), (HashMap)mapValue);
					}
				}
			} // (END) for loop
		}
		catch (Exception e) {
			// A null or malformed xmlinfoMap is printed here, and the map collected so far is
			// returned.
			e.printStackTrace();
		}catch (Throwable t){
			throw t;
		}
		
		return xmlInfoListMap;
	}

	/**
	 * 발견된 xml PATH 키와 일치하는 유형의 속성 값 리턴
	 * @param xmlinfoMap
	 * @param xmlPathSearchVal
	 * @param typeKey
	 * @param index
	 * @return 검색된 xml에서 지정된 키의 타입에 해당하는 값 리턴;
	 */
	public static String getXmlInfoKeyTypeValue(HashMap xmlinfoMap, String xmlPathSearchVal, String typeKey, int index) {
		// Returns the value of attribute typeKey from the index-th entry at the path that has that
		// attribute, counting from 0, or null when there are fewer. For three <price currency=...>
		// tags at one path, typeKey "currency" with index 1 returns the second tag's currency.
		String reVal = null;
		try {
			ArrayList xmlinfoKeys = (ArrayList)xmlinfoMap.get("keys");
			ArrayList xmlinfoTypes = (ArrayList)xmlinfoMap.get("types");
			ArrayList xmlinfoValue = (ArrayList)xmlinfoMap.get("values");
			boolean boolSearchFlag=false;
			int iOccurrence = 0;
			// boolSearchFlag ends the outer loop once a match is found, because the break below
			// only leaves the inner loop.
			for (int iXmlInfoIndex = 0; iXmlInfoIndex < xmlinfoKeys.size() && !boolSearchFlag; iXmlInfoIndex++) {
				String key = String.valueOf(xmlinfoKeys.get(iXmlInfoIndex));
				String type = String.valueOf(xmlinfoTypes.get(iXmlInfoIndex));
				HashMap mapValue = (HashMap)xmlinfoValue.get(iXmlInfoIndex);
				
				if (type.equals("type")){
					if (xmlPathSearchVal.equals(key)) {
						Object[] arrTypeKey = mapValue.keySet().toArray();
						// Each stored map holds one attribute, so an entry counts at most once
						// toward iOccurrence.
						for (int iKeyIndex = 0; iKeyIndex < arrTypeKey.length; iKeyIndex++) {
							String strTypekey = (String)arrTypeKey[iKeyIndex];
							if (strTypekey.equals(typeKey)) {
								if (iOccurrence==index) {
									reVal = (String)mapValue.get(strTypekey);
									boolSearchFlag = true;
									break;
								}
								else {
									iOccurrence++;
								}
							}
						} // (END) for loop   
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return reVal;
	}
	
	/**
	 * 발견된 xml PATH 키와 일치하는 유형의 값 리턴
	 * @param xmlinfoMap
	 * @param xmlPathSearchVal
	 * @param index
	 * @return 지정된 키와 일치하는 값 문자열 리턴
	 */
	public static String getXmlInfoKeyTextValue(HashMap xmlinfoMap, String xmlPathSearchVal, int index) {
		String reVal = null;
		try {
			ArrayList xmlinfoKeys = (ArrayList)xmlinfoMap.get("keys");
			ArrayList xmlinfoTypes = (ArrayList)xmlinfoMap.get("types");
			ArrayList xmlinfoValue = (ArrayList)xmlinfoMap.get("values");
			int iOccurrence = 0;
			// Counts "value" entries at the exact path from 0 and returns the index-th text.
			// Whitespace text that follows a child's closing tag shares the path and is counted
			// too. With fewer matches, or on an exception, null is returned.
			for (int iXmlInfoIndex = 0; iXmlInfoIndex < xmlinfoKeys.size(); iXmlInfoIndex++) {
				String key = String.valueOf(xmlinfoKeys.get(iXmlInfoIndex));
				String type = String.valueOf(xmlinfoTypes.get(iXmlInfoIndex));
				HashMap mapValue = (HashMap)xmlinfoValue.get(iXmlInfoIndex);
				
				if (type.equals("value")){
					if (xmlPathSearchVal.equals(key)) {
						if (iOccurrence==index) {
							return String.valueOf(mapValue.get("value"));
						}
						else {
							iOccurrence++;
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return reVal;
	}
	
	/**
	 * 테스트용: XML 파싱된 정보 순회
	 * @param xmlinfoMap
	 */
	public static void getXmlFullInfo(HashMap xmlinfoMap) {
		// Walks every entry in order, reading the attribute names of "type" entries and passing
		// over "value" entries; an exception is printed and the method returns normally.
		try {
			ArrayList xmlinfoKeys = (ArrayList)xmlinfoMap.get("keys");
			ArrayList xmlinfoTypes = (ArrayList)xmlinfoMap.get("types");
			ArrayList xmlinfoValue = (ArrayList)xmlinfoMap.get("values");
			for (int iXmlInfoIndex = 0; iXmlInfoIndex < xmlinfoKeys.size(); iXmlInfoIndex++) {
				String key = String.valueOf(xmlinfoKeys.get(iXmlInfoIndex));
				String type = String.valueOf(xmlinfoTypes.get(iXmlInfoIndex));
				HashMap hashValue = (HashMap)xmlinfoValue.get(iXmlInfoIndex);
				if (type.equals("type")) {
					Object[] arrObj = hashValue.keySet().toArray();
					for (int iObjIndex = 0; iObjIndex < arrObj.length; iObjIndex++) {
						String strSubKey = (String)arrObj[iObjIndex];
					}
				}
				else if (type.equals("value")){
					// value 유형은 출력하지 않음
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * 입력된 Attribute 값에 해당하는 위치의 파트 데이터 XmlInfo 정보 리턴
	 * Parsing XML Info 입력 정보, 탐색 타입 값, 입력 타입 값
	 * @param xmlinfoMap
	 * @param mainType 
	 * @param mainValue 
	 * @param subType 
	 * @param subValue 
	 * @return mainType, mainFile, subType, subFile, syncTotalPage, tag, captionFile(SRT, 없으면 "") 를 갖는 JSONObject, 실패 시 null
	 */
	public static JSONObject getPageInfo2JSon(HashMap xmlinfoMap, String mainType, int mainValue, String subType, int subValue) {
		try {
			// mainType and subType are full key paths of tags whose first attribute is a number.
			// The scan finds the mainType tag numbered mainValue, then the subType tag numbered
			// subValue inside it, and reads the entries that follow.
			ArrayList xmlinfoKeys = (ArrayList)xmlinfoMap.get("keys");
			ArrayList xmlinfoTypes = (ArrayList)xmlinfoMap.get("types");
			ArrayList xmlinfoValue = (ArrayList)xmlinfoMap.get("values");
			boolean boolSearchFlag=false,boolSubSearchFlag=false;
			String reMainFileVal = "",reSubFileVal = "",reCaptionFileVal = "";
			int reSubFileSyncTotalPageVal = 0;
			String _reSubType = "",_reMainType="";
	
			for (int iXmlInfoIndex = 0; iXmlInfoIndex < xmlinfoKeys.size(); iXmlInfoIndex++) {
				String key = String.valueOf(xmlinfoKeys.get(iXmlInfoIndex));
				String type = String.valueOf(xmlinfoTypes.get(iXmlInfoIndex));
				HashMap mapValue = (HashMap)xmlinfoValue.get(iXmlInfoIndex);
					
				if (type.equals("type")&&mainType.equals(key)){
					// The single stored attribute is parsed as an int; a non-numeric value throws
					// NumberFormatException, which ends in the null return.
					if (Integer.parseInt(mapValue.get(mapValue.keySet().toArray()[0].toString()).toString())==mainValue) { 
						boolSearchFlag = true;
					}
					else {
						boolSearchFlag = false;
					}
					// A main number above mainValue ends the whole scan, so sections must appear
					// in ascending order. Looking for 2 in 1, 2, 3 stops at 3; in 3, 2 the scan
					// stops at 3, before 2 is reached.
					if (Integer.parseInt(mapValue.get(mapValue.keySet().toArray()[0].toString()).toString())>mainValue) {
						break;
					}
				}
				
				// Sub tags are considered only inside the matched main section, and a sub number
				// above subValue likewise stops the scan.
				if (boolSearchFlag==true&&type.equals("type")&&subType.equals(key)){
					int intFindPageNum = Integer.parseInt(mapValue.get(mapValue.keySet().toArray()[0].toString())+"");
					if (boolSearchFlag&&intFindPageNum==subValue) {
						boolSubSearchFlag = true;
					}
					else {
						boolSubSearchFlag = false;
					}
					if (intFindPageNum>subValue) {
						break;
					}
				}
				
				// Once set, the flag covers the subType tag's own entry and every later entry; the
				// last path segment and the single map key decide which field an entry fills.
				if (boolSubSearchFlag) {
					String strJSonTypeValue = mapValue.keySet().toArray()[0].toString()+"";
					String strJSonValueValue = mapValue.get(strJSonTypeValue).toString();

					// Backslashes become pipes so the path can be split on a literal pipe, and the
					// last part names the innermost tag, e.g. "a\b\mainFile" gives "mainFile". An
					// empty key yields an empty last part.
					key = key.length()>0?key.replace("\\", "|"):"";
					String[] arrData = key.split("[|]");
					String dataStringValue = arrData[arrData.length-1];
					
					// For <mainFile type="x">name</mainFile>, the start tag gives the type entry
					// read here and its text gives the value entry read below; a later matching
					// entry overwrites an earlier one.
					if (type.equals("type")&&"mainFile".equals(dataStringValue)&&"type".equals(strJSonTypeValue)) {
						_reMainType = strJSonValueValue;
					}
					
					if (type.equals("value")&&"mainFile".equals(dataStringValue)&&"value".equals(strJSonTypeValue)) {
						reMainFileVal = strJSonValueValue;
					}
					
					if (type.equals("type")&&"subFile".equals(dataStringValue)&&"type".equals(strJSonTypeValue)) {
						_reSubType = strJSonValueValue;
					}
					
					if (type.equals("value")&&"subFile".equals(dataStringValue)&&"value".equals(strJSonTypeValue)) {
						reSubFileVal = strJSonValueValue;
					}
					
					if (type.equals("type")&&"subFileSync".equals(dataStringValue)&&"totalPage".equals(strJSonTypeValue)) {
						reSubFileSyncTotalPageVal = Integer.parseInt(strJSonValueValue);
					}
					
					// captionFile takes any text entry at that tag, so it stays "" when the
					// section has no captionFile text.
					if (type.equals("value")&&"captionFile".equals(dataStringValue)) {
						reCaptionFileVal = strJSonValueValue;
					}
				}
			} // (END) for loop

			// 수집된 파트 정보를 JSONObject 로 구성 (syncTotalPage 는 문자열)
			JSONObject pageInfo = new JSONObject();
			// syncTotalPage is written as a String and tag is always empty. Fields that are never
			// found keep their "" or 0 defaults, so an unmatched section still returns an object
			// rather than null.
			pageInfo.put("mainType", _reMainType);
			pageInfo.put("mainFile", reMainFileVal);
			pageInfo.put("subType", _reSubType);
			pageInfo.put("subFile", reSubFileVal);
			pageInfo.put("syncTotalPage", String.valueOf(reSubFileSyncTotalPageVal));
			pageInfo.put("tag", "");
			pageInfo.put("captionFile", reCaptionFileVal);
			return pageInfo;
		}catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a non-numeric number attribute or a null map, gives null
			// instead of a partial object.
			return null;
		}
	}
	
	/**
	 * 입력된 Attribute 값에 해당하는 위치의 파트에 있는 반복 데이터 XmlInfo 정보 JSONObject type ArrayList 리턴
	 * 	 Parsing XML Info 입력 정보, 탐색 타입 값, 입력 타입 값
	 * @param xmlinfoMap
	 * @param mainType
	 * @param mainValue
	 * @param subType
	 * @param subValue
	 * @return ArrayList<JSONObject> ({"start":..., "value":...} 항목, 최대 totalPage 개)
	 */
	public static ArrayList<JSONObject> getSyncInfo2JSonList(HashMap xmlinfoMap, String mainType, int mainValue, String subType, int subValue) {
		// Items are added in document order, and the list is returned even when the scan throws,
		// holding whatever was collected before the exception.
		ArrayList<JSONObject> arrJson = new ArrayList<JSONObject>();
		try {
			ArrayList xmlinfoKeys = (ArrayList)xmlinfoMap.get("keys");
			ArrayList xmlinfoTypes = (ArrayList)xmlinfoMap.get("types");
			ArrayList xmlinfoValue = (ArrayList)xmlinfoMap.get("values");
			boolean boolSearchFlag=false,boolSubSearchFlag=false;
			int reSubFileSyncTotalPageVal = 0;
			
			String reTempSubFileSyncStart = "",reTempSubFileSyncVal="";
			
			for (int iXmlInfoIndex = 0; iXmlInfoIndex < xmlinfoKeys.size(); iXmlInfoIndex++) {
				String key = String.valueOf(xmlinfoKeys.get(iXmlInfoIndex));
				String type = String.valueOf(xmlinfoTypes.get(iXmlInfoIndex));
				HashMap mapValue = (HashMap)xmlinfoValue.get(iXmlInfoIndex);
				// Unlike getPageInfo2JSon, this scan never breaks early, and each mainType tag
				// clears the sub flag. Only entries from the matched subType tag up to the next
				// mainType or subType tag are read.
				if (type.equals("type")&&mainType.equals(key)){
					boolSubSearchFlag = false;
					if (Integer.parseInt(mapValue.get(mapValue.keySet().toArray()[0].toString()).toString())==mainValue) { 
						boolSearchFlag = true;
					}
					else {
						boolSearchFlag = false;
					}
				}
				
				if (boolSearchFlag==true&&type.equals("type")&&subType.equals(key)){
					int intFindPageNum = Integer.parseInt(mapValue.get(mapValue.keySet().toArray()[0].toString())+"");
					if (boolSearchFlag&&intFindPageNum==subValue) {
						boolSubSearchFlag = true;
					}
					else {
						boolSubSearchFlag = false;
					}
				}
				
				if (boolSubSearchFlag) {
					String strJSonTypeValue = mapValue.keySet().toArray()[0].toString()+"";
					String strJSonValueValue = mapValue.get(strJSonTypeValue).toString();
					key = key.length()>0?key.replace("\\", "|"):"";
					String[] arrData = key.split("[|]");
					String dataStringValue = arrData[arrData.length-1];
					
					// totalPage both enables collection and caps the list size; sync entries are
					// skipped until a subFileSync totalPage above 0 has been seen.
					if (type.equals("type")&&"subFileSync".equals(dataStringValue)&&"totalPage".equals(strJSonTypeValue)) {
						reSubFileSyncTotalPageVal = Integer.parseInt(strJSonValueValue);
					}
					
					// For <sync start="10">Hi</sync>, the type entry stores start "10", finds no
					// pending text and keeps pending empty. The text entry then carries "Hi", so
					// {"start":"10","value":"Hi"} is added and pending is cleared.
					if (reSubFileSyncTotalPageVal>0&&"sync".equals(dataStringValue)) {
						if (type.equals("type")&&"sync".equals(dataStringValue)&&"start".equals(strJSonTypeValue)) {
							reTempSubFileSyncStart = strJSonValueValue;
						}
						
						// value 항목이 아니면 보류 중인 값을 사용
						String syncValue = reTempSubFileSyncVal;
						if (type.equals("value")&&"sync".equals(dataStringValue)&&"value".equals(strJSonTypeValue)) {
							syncValue = strJSonValueValue;
						}
						
						if (!syncValue.equals("")&&arrJson.size()<reSubFileSyncTotalPageVal) {
							JSONObject syncInfo = new JSONObject();
							syncInfo.put("start", reTempSubFileSyncStart);
							syncInfo.put("value", syncValue);
							arrJson.add(syncInfo);
							reTempSubFileSyncVal = "";
						}
						else {
							// Once totalPage objects exist, further text is held here and never
							// added.
							reTempSubFileSyncVal = syncValue;
						}
					}
				}
			} // (END) for loop
		}catch (Exception e) {
			e.printStackTrace();
		}
		return arrJson;
	}
}
