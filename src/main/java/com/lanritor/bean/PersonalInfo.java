/*
 * Holds a user profile that Gson fills from a JSON object, with nested types for the lookup values
 * it refers to (province, city, college, education, major, title). parserJSON maps the whole
 * profile in one call. College, Education, Major and Title each also have a parse that turns a
 * JSON array into a list of that type. Every method creates its own Gson instance, so no parser
 * state is shared between calls.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PersonalInfo {
	
	/**
	 * Gson matches JSON keys to these field names exactly, so renaming a field silently leaves it
	 * at 0 or null. A count key missing from the JSON also stays 0.
	 */
	public int answerCount;
    public College college;
    public String email;
    public int questionCount;
    public String telNo;
    public Title title;
    public int topicCount;
    public String userID;
    public String nickName;
    public Major major;
    public Education education;
    public Province province;
    public City city;
    
	public class Province{
	    	public String provinceID;
	    	public String provinceName;
	    }
	
    public class City{
    	public String cityID;
    	public String cityName;
    	public String provinceID;
    }
    
    /**
     * Returns null for a null or empty string and throws JsonSyntaxException on malformed JSON.
     * Nested objects are built into the matching member types.
     */
    public static PersonalInfo parserJSON(String json) {
		Gson gson = new Gson();
		PersonalInfo personalInfo = gson.fromJson(json, PersonalInfo.class);
		return personalInfo;
	
	}
    
    public static class College {
        public String collegeID;
        public String collegeName;
        public String provinceID;
        public String cityID;
        /**
         * The anonymous TypeToken subclass keeps the generic type List<College> at runtime. With a
         * plain List.class, erasure would make Gson fill the list with generic maps instead of
         * College objects.
         */
        public static List<College> parse(String content) {
    		Type lt = new TypeToken<List<College>>() {}.getType();
    		Gson g = new Gson();
    		List<College> items = g.fromJson(content, lt);
    		return items;
    	}
    }

    public static class Education {
        public String educationID;
        public String educationName;

        /**
         * Same TypeToken pattern as College.parse; a JSON array becomes a list of Education, and
         * null or empty input gives null.
         */
        public static List<Education> parse(String content) {
    		Type lt = new TypeToken<List<Education>>() {}.getType();
    		Gson g = new Gson();
    		List<Education> items = g.fromJson(content, lt);
    		return items;
    	}
    }

    public static class Major {
        public String majorID;
        public String majorName;

        /**
         * Same pattern, for a list of Major.
         */
        public static List<Major> parse(String content) {
    		Type lt = new TypeToken<List<Major>>() {}.getType();
    		Gson g = new Gson();
    		List<Major> items = g.fromJson(content, lt);
    		return items;
    	}
    }

    public static class Title {
        public String titleID;
        public String titleName;

        /**
         * Same pattern, for a list of Title.
         */
        public static List<Title> parse(String content) {
    		Type lt = new TypeToken<List<Title>>() {}.getType();
    		Gson g = new Gson();
    		List<Title> items = g.fromJson(content, lt);
    		return items;
    	}
    }
}
