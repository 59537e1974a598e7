/*
 * Holds one paging load share as plain data: a begin and an end page, both long, and a float
 * ratio, stored and returned through accessors that check nothing.
 */
package com.prirarix.ecm.client.test;

/**
 * 分页查询压力配比：起始页、结束页与压力比例。
 */
public class Ration {
	private long begin;
	private long end;
	private float ratio;

	public long getBegin() {
		return begin;
	}

	public void setBegin(long begin) {
		this.begin = begin;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
}
