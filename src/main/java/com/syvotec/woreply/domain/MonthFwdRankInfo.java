package com.syvotec.woreply.domain;

/**
 * An entry of the monthly forward ranking list (JsonCodec keeps a list type for it). No code reads
 * or writes any of its values, so it declares none.
 */
public class MonthFwdRankInfo {
}
