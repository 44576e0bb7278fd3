package com.fenredor.xgsdk;

/**
 * SDK接入类的公共类型
 */
public interface IConst {
}
