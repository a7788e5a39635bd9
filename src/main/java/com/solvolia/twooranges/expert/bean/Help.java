/*
 * A help entry: a type, a question and its answer, which HelpAdapter shows as one row.
 */
package com.solvolia.twooranges.expert.bean;

/**
 * 帮助条目类：一个问题及其解答
 * */
public class Help {
	public String type;//	条目类型
	public String question;//	问题
	public String answer;//	解答

	public Help(String type, String question, String answer) {
		this.type = type;
		this.question = question;
		this.answer = answer;
	}
}
