package cn.jpush.android.service;

/**
 * Where UdpSender sends to: settings, with no address written in; runs point them at this machine.
 * UdpSender uses the alternative address for the blank target.
 */
public final class ServiceInterface {
	public static String udpHost;
	public static int udpPort;
	public static String altUdpHost;
	public static int altUdpPort;
}
