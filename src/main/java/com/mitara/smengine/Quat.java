package com.mitara.smengine;

/**
 * 四元数
 */

public class Quat
{
}
