/*
 * Connects to a device over TCP with Apache MINA and sends it strings or byte frames through one
 * static session shared by all instances. run calls init, which builds the filter chain and blocks
 * until the connect attempt ends; on failure it broadcasts a connect-status frame to the screen on
 * top and disposes the connector. CloseSession sends an exit frame, then closes and clears the
 * session, disposes the connector that init created and clears
 * ManageClientConServer.m_bSendStatus.
 */
package com.brivofen.powersequencerapp.comunicate;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivofen.powersequencerapp.MsgData;
import com.brivofen.powersequencerapp.struct.DefData;

import java.net.InetSocketAddress;
import java.util.List;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaClientThread implements Runnable {

    private Context context;
    /**
     * Static, so a session opened by one instance is the one every instance writes to and checks.
     */
    public static IoSession ioSession = null;

    public NioSocketConnector connector = null;
    public String HOST = "192.168.0.102";
    public int PORT = 5000;

    public MinaClientThread(Context c, String strIP, int port) {
        this.context = c;
        this.HOST = strIP;
        this.PORT = port;
    }

    @Override
    public void run() {
        // init blocks for up to the 10-second connect timeout, so calling run on the UI thread
        // would stall it.
        init();
    }

    public void init() {
        ManageClientConServer.msg.setSendStatus(0);

        connector = new NioSocketConnector();
        DefaultIoFilterChainBuilder chain = connector.getFilterChain();
        // The codec sits before the logger, so the logger sees decoded messages in both directions
        // rather than raw bytes.
        chain.addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory(context)));
        LoggingFilter loggingFilter = new LoggingFilter();
        loggingFilter.setMessageReceivedLogLevel(LogLevel.INFO);
        loggingFilter.setMessageSentLogLevel(LogLevel.INFO);
        connector.getFilterChain().addLast("logger", loggingFilter);
        // 10*1024*1024 is 10,485,760 bytes.
        connector.getSessionConfig().setReceiveBufferSize(10*1024*1024);
        connector.setConnectTimeoutMillis(10000);//连接超时 0:不会超时
        connector.setHandler(new ClientIoHandler(context,connector));
        connector.setDefaultRemoteAddress(new InetSocketAddress(HOST, PORT));
        try {
            // 连接至服务器，完成客户端的初始化
            ConnectFuture future = connector.connect();
            // Blocks until the attempt succeeds, fails or times out; after a failure getSession
            // throws RuntimeIoException, which the catch below handles.
            future.awaitUninterruptibly();//监听连接成功 才去下走
            ioSession = future.getSession();
            if (ioSession.isConnected()) {
                System.out.println("连接成功");
            }else{
                System.out.println("重连服务器登录失败,3秒再连接一次:");
                // Byte 0 is CMD_CONNECT_STATUS, byte 1 is 2 and bytes 2 to 5 stay 0; the catch
                // sends the same frame.
                byte[] byteBuff = new byte[6];
                byteBuff[0] = MsgData.CMD_CONNECT_STATUS;
                byteBuff[1] = 2;
                SenUpdateACtivityMsg(byteBuff);
                connector.dispose();
            }
        }catch (RuntimeIoException e) {
            System.err.println("Failed to connect.");
            byte[] byteBuff = new byte[6];
            byteBuff[0] = MsgData.CMD_CONNECT_STATUS;
            byteBuff[1] = 2;
            SenUpdateACtivityMsg(byteBuff);
            // A failed attempt leaves nothing on this connector; its I/O threads go with it.
            connector.dispose();
        }
    }

    /**
     * Does nothing without a session; if the session is down it tries one blocking reconnect, and
     * this message is not sent.
     */
    public void sendMessage(String msg) {
        // 发送MINA消息
        try {
            if (ioSession != null) {
                if (ioSession.isConnected()) {
                    ioSession.write(msg);
                    System.out.println("send message " + msg);
                } else {
                    reconnect();
                }
            }
        } catch (RuntimeIoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 once the bytes are handed to MINA's asynchronous write, not once the device has
     * them, and 0 when there is no session, the session is down or the write throws.
     */
    public int sendMessage(byte[] byteData) {
        // 发送MINA消息
        try {
            if (ioSession != null) {
                if (ioSession.isConnected()) {
                    IoBuffer ioBuffer = IoBuffer.allocate(byteData.length);
                    ioBuffer.put(byteData);
                    // flip sets the limit to the bytes written and the position to 0: a 6-byte
                    // frame gives position 0 and limit 6, and without it nothing would remain to
                    // send.
                    ioBuffer.flip();
                    ioSession.write(ioBuffer);
                    System.out.println("send message succesful");
                    return 1;
                } else {
                    // The closed session stays in ioSession, so later calls keep returning 0 until
                    // a new one is assigned.
                    ioSession.close();
                    System.out.println("close ioSession");
                    return 0;
                }
            }
        } catch (RuntimeIoException e) {
            e.printStackTrace();
            System.out.println("send message throw Exception");
        }
        return 0;
    }

    public boolean IsConnect(){

        if (ioSession != null) {
            return ioSession.isConnected();
        }else{
            return false;
        }
    }

    public void CloseSession() {

        // Without a session nothing is sent and m_bSendStatus is left as it is.
        if (ioSession != null) {

            // CurProduct defaults to the S108, so unless it is set to the S214 the 108-format
            // message is built.
            if(MsgData.PRODUCT_S214 == DefData.CurProduct){
                MsgData msg = new MsgData();
                // DefData.SysData starts null and must be set before this path runs; the frame's
                // buffer is ConnDevice converted by StringToHex.
                msg.WriteData(DefData.SysData.getDeviceid(), MsgData.PC_REMOTE_EXIT, (byte)0x00, (byte)0x00,
                        (byte)0x00, (byte)0x01);
                byte[] dev = MsgData.Transform.StringToHex(DefData.ConnDevice);
                msg.setBuf(dev);
                byte[] byteArryData = msg.getByteArray();
                sendMessage(byteArryData);
            }else{
                MsgData msg = new MsgData();
                // This format also carries CurProduct and reads its id from DefData.SysData108,
                // which likewise starts null.
                msg.WriteData108(DefData.SysData108.getDeviceid(), DefData.CurProduct, MsgData.PC_REMOTE_EXIT, (byte)0x00, (byte)0x00,
                        (byte)0x00, (byte)0x01);
                byte[] dev = MsgData.Transform.StringToHex(DefData.ConnDevice);
                msg.setBuf(dev);
                byte[] byteArryData = msg.getByteArray();
                sendMessage(byteArryData);
            }

            try {
                // close(true) drops pending writes, so the 200 ms pause gives the queued exit
                // frame time to go out.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ioSession.close(true);
            ioSession = null;
            connector.dispose();

            ManageClientConServer.lock.lock();
            ManageClientConServer.m_bSendStatus = false;
            ManageClientConServer.lock.unlock();
        }
    }

    // 重连
    private void reconnect() {
        // 连接至服务器，完成客户端的初始化
        ConnectFuture future;
        try {
            // Uses the connector's default address from init; on failure getSession throws and
            // ioSession keeps its old, disconnected session.
            future = connector.connect();
            future.awaitUninterruptibly();
            ioSession = future.getSession();
        } catch (RuntimeIoException e) {
            System.err.println("Failed to connect.");
            e.printStackTrace();
        }
    }

    /**
     * Sends the frame as a broadcast, in the "message" extra, under the action of whichever of
     * three known screens is on top; any other top activity gets nothing.
     */
    private  void SenUpdateACtivityMsg(byte[] byteBuff){
        //获取当前activity
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // With no task of this app on show there is no screen to tell.
        if (tasks.isEmpty() || tasks.get(0).topActivity == null)
            return;
        ComponentName cn = tasks.get(0).topActivity;

        Log.d("", "package:" + cn.getPackageName());
        Log.d("", "class:" + cn.getClassName());

        if(cn.getClassName().equals("com.brivofen.powersequencerapp.MainActivity")){
            Intent it = new Intent("com.brivofen.powersequencerapp.mainact");// 申明广播的name
            it.putExtra("message", byteBuff);
            context.sendBroadcast(it);
        }else if(cn.getClassName().equals("com.brivofen.powersequencerapp.SettingActivity")){
            Intent it = new Intent("com.brivofen.powersequencerapp.settingact");// 申明广播的name
            it.putExtra("message", byteBuff);
            context.sendBroadcast(it);
        }else if(cn.getClassName().equals("com.brivofen.powersequencerapp.Setting108Activity")){
            Intent it = new Intent("com.brivofen.powersequencerapp.setting108act");// 申明广播的name
            it.putExtra("message", byteBuff);
            context.sendBroadcast(it);
        }
    }
}
