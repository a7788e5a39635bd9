package com.solvolia.twooranges.expert.bean;

/**
 * 帮助条目类：一个问题及其解答
 * */
public class Help {
	public String expanded;//	"1"显示解答，"0"收起
	public String question;//	问题
	public String answer;//	解答

	public Help(String expanded, String question, String answer) {
		this.expanded = expanded;
		this.question = question;
		this.answer = answer;
	}
}
