/*
 * Bundles the state of one recitation session: the full list of items to recite, a SparseArray of
 * per-item test data keyed by int, the current recitation mode, and whether the session is an
 * ordinary test or a challenge. The constructor sets all four fields, and each field has a plain
 * getter and setter, so the object serves as a shared holder with no checks of its own.
 */
package com.evronex.entity.exam;

import android.util.SparseArray;

import java.util.List;

/**
 * 背词过程中所需的数据
 */
public class TestData {
	
	/**
	 * 试卷数据类型，检测类型有一般检测和闯关检测
	 */
	public enum TestType
	{
		TEST,CHALLENGE
	}
	
	/**
	 * 背词模式，分别为模式一、模式二和模式三
	 */
	public enum TestModel
	{
		/**
		 * 初始化模式
		 */
		NONE, 
		/**
		 * 模式一
		 */
		MODEL_1, 
		/**
		 * 模式二
		 */
		MODEL_2, 
		/**
		 * 模式三
		 */
		MODEL_3
	}

	private SparseArray<TestItemData> testData;	//存储背词数据
	private List<Recitable> testWords;	//背诵单词的总集合，包含需要背诵的单词
	private TestModel testMode;	//当前背词模式
	private TestType testType; //当前背词类型
	
	public SparseArray<TestItemData> getTestData() {
		return testData;
	}
	
	public void setTestData(SparseArray<TestItemData> testData) {
		this.testData = testData;
	}
	public List<Recitable> getTestWords() {
		return testWords;
	}
	public void setTestWords(List<Recitable> testWords) {
		this.testWords = testWords;
	}
	public TestModel getTestMode() {
		return testMode;
	}
	public void setTestMode(TestModel testMode) {
		this.testMode = testMode;
	}

	public TestData(SparseArray<TestItemData> testData,
			List<Recitable> testWords, TestModel testMode, TestType testType) {
		super();
		this.testData = testData;
		this.testWords = testWords;
		this.testMode = testMode;
		this.testType = testType;
	}

	public TestType getTestType() {
		return testType;
	}

	public void setTestType(TestType testType) {
		this.testType = testType;
	}


}
