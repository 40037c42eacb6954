package com.lormevio.d3.android.common.serializable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One FAQ category as read from the FAQ file: its name and, index by index, the ids, questions
 * and answers of its entries. Related entries are "id|question" strings.
 */
public class QuestionAnswer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String category;
	private ArrayList<String> id;
	private ArrayList<String> question;
	private ArrayList<String> answer;
	private ArrayList<String> related;

	public QuestionAnswer() {
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public ArrayList<String> getID() {
		return id;
	}

	public void setID(ArrayList<String> id) {
		this.id = id;
	}

	public ArrayList<String> getQuestion() {
		return question;
	}

	public void setQuestion(ArrayList<String> question) {
		this.question = question;
	}

	public ArrayList<String> getAnswer() {
		return answer;
	}

	public void setAnswer(ArrayList<String> answer) {
		this.answer = answer;
	}

	public ArrayList<String> getRelated() {
		return related;
	}

	public void setRelated(ArrayList<String> related) {
		this.related = related;
	}
}
