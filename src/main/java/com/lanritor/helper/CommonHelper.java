/*
 * Holds app-wide static lists: the school and major lists start empty here, while a static
 * initializer fills the education list with three fixed entries and the job title list with four,
 * each a Wheel with a fixed ID and a display name.
 */
package com.lanritor.helper;

import com.lanritor.bean.College;
import com.lanritor.bean.Major;
import com.lanritor.bean.Wheel;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统通用各方面的操作
 * 
 */
public class CommonHelper{
	//学校列表
	public static List<College> schoolList = new ArrayList<College>();
	//专业列表
	public static List<Major> professionList = new ArrayList<Major>();
	//学历列表
	public static List<Wheel> educationList = new ArrayList<Wheel>();
	//职称列表
	public static List<Wheel> jobTitleList = new ArrayList<Wheel>();
	
	/**
	 * 添加学历和职称列表
	 */
	static{
		// Runs once, when the class is first loaded, so the lists are filled before any code can
		// read them.
		Wheel w1 = new Wheel();
		w1.setId("9428c681494b994701494b00aba52222");
		w1.setName("硕士");
		Wheel w2 = new Wheel();
		w2.setId("9428c681494b994701494b00aba51111");
		w2.setName("本科");
		Wheel w3 = new Wheel();
		w3.setId("9428c681494b994701494b00aba50000");
		w3.setName("大专");
		// Entries are added in the order written, so index 0 is the first entry built above; the
		// lists are public and mutable, so any change is seen by every user of the class.
		educationList.add(w1);
		educationList.add(w2);
		educationList.add(w3);
		
		Wheel job1 = new Wheel();
		job1.setId("9628c681494b994701494b00aba50000");
		job1.setName("教授");
		Wheel job2 = new Wheel();
		job2.setId("9628c681494b994701494b00aba51111");
		job2.setName("副教授");
		Wheel job3 = new Wheel();
		job3.setId("9628c681494b994701494b00aba52222");
		job3.setName("讲师");
		Wheel job4 = new Wheel();
		job4.setId("9628c681494b994701494b00aba53333");
		job4.setName("学生");
		jobTitleList.add(job1);
		jobTitleList.add(job2);
		jobTitleList.add(job3);
		jobTitleList.add(job4);
	}
	
}
