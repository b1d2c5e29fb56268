/*
 * Handles events of an Apache MINA client session to the device. When a session opens, it
 * publishes the session to MinaClientThread and sends one first request, chosen by connection type
 * and product: either a remote-connect frame carrying DefData.ConnDevice or a read of system data.
 * When a session closes, including after a caught exception, it broadcasts a connection-status
 * message to whichever of three known activities is on top. S214 frames are built with WriteData
 * and DefData.SysData. Every other product uses WriteData108, DefData.SysData108 and
 * DefData.CurProduct.
 */
package com.brivofen.powersequencerapp.comunicate;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivofen.powersequencerapp.MsgData;
import com.brivofen.powersequencerapp.struct.DefData;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.util.List;

public class ClientIoHandler extends IoHandlerAdapter {

    public IoSession ioSession;
    /**
     * Used by SenUpdateACtivityMsg for the activity service and for sendBroadcast.
     */
    private Context context = null;
    public NioSocketConnector connector = null;

    public ClientIoHandler(Context context, NioSocketConnector connector) {
        super();
        this.context = context;
        this.connector = connector;
    }

    public IoSession getIoSession() {
        return ioSession;
    }

    private void releaseSession(IoSession session) throws Exception {
        System.out.println("releaseSession");
        if (session.isConnected()) {
            session.close(true);
        }
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception
    {
        System.out.println("连接断开\n");

        // If the session still reports connected, the handler waits on its close future before
        // closing it, so the status message below goes out once the link is down.
        if (session != null)
        {
            if (session.isConnected())
            {
                session.getCloseFuture().awaitUninterruptibly();// 等待连接断开
            }
            session.close();
        }
        // The 6-byte message has CMD_CONNECT_STATUS (0xe0) in byte 0 and zeros in the rest. The
        // receiving activity decides what it means.
        byte[] byteMsg = new byte[6];
        byteMsg[0] = MsgData.CMD_CONNECT_STATUS;
        byteMsg[1] = 0;
        SenUpdateACtivityMsg(byteMsg);
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        // The answer to the request below may arrive before MinaClientThread.init() stores the
        // session, and the 0xd0 answer is sent on through it.
        MinaClientThread.ioSession = session;

        // ConnType_NULL selects the remote-connect request; any other connection type asks for
        // system data directly.
        if (DefData.nConnType == DefData.CONNTYPE.ConnType_NULL)// 连接到设备
        {
            if(MsgData.PRODUCT_S214 == DefData.CurProduct)
            {
                MsgData msg = new MsgData();
                // A PC_REMOTE frame with last argument 1; its payload is DefData.ConnDevice passed
                // through MsgData.Transform.StringToHex.
                msg.WriteData(DefData.SysData.getDeviceid(), MsgData.PC_REMOTE, (byte) 0, (byte) 0, (byte) 0, (byte) 1);
                byte[] dev = MsgData.Transform.StringToHex(DefData.ConnDevice);
                msg.setBuf(dev);
                byte[] byteArryData = msg.getByteArray();
                IoBuffer ioBuffer = IoBuffer.allocate(byteArryData.length);//用来存放数据
                ioBuffer.put(byteArryData);//放入数据
                // flip sets the limit to the bytes written and the position back to 0. Without it
                // the buffer would have nothing remaining and the write would carry no data.
                ioBuffer.flip();//重置该缓存
                session.write(ioBuffer);//写入信息
            }
            else
            {
                MsgData msg = new MsgData();
                // Non-S214 products use the 108 frame, built from DefData.SysData108's id and
                // tagged with DefData.CurProduct, with the same last argument 1.
                msg.WriteData108(DefData.SysData108.getDeviceid(), DefData.CurProduct, MsgData.PC_REMOTE, (byte) 0, (byte) 0, (byte) 0, (byte) 1);
                byte[] dev = MsgData.Transform.StringToHex(DefData.ConnDevice);
                msg.setBuf(dev);
                byte[] byteArryData = msg.getByteArray();
                IoBuffer ioBuffer = IoBuffer.allocate(byteArryData.length);//用来存放数据
                ioBuffer.put(byteArryData);//放入数据
                ioBuffer.flip();//重置该缓存
                session.write(ioBuffer);//写入信息
            }


        } else {
            if(MsgData.PRODUCT_S214 == DefData.CurProduct)
            {
                MsgData msg = new MsgData();
                // Asks for system data with PC_READ_ID and DATA_TYPE_SYSTEM, with all remaining
                // bytes zero.
                msg.WriteData(DefData.SysData.getDeviceid(), MsgData.PC_READ_ID, MsgData.DATA_TYPE_SYSTEM, (byte) 0, (byte) 0, (byte) 0);
                byte[] byteArryData = msg.getByteArray();
                IoBuffer ioBuffer = IoBuffer.allocate(byteArryData.length);//用来存放数据
                ioBuffer.put(byteArryData);//放入数据
                ioBuffer.flip();//重置该缓存
                session.write(ioBuffer);//写入信息
            }
            else
            {
                MsgData msg = new MsgData();
                // CMD_SYSTEM_DATA with every parameter byte zero requests the 108 system data.
                msg.WriteData108(DefData.SysData108.getDeviceid(), DefData.CurProduct, MsgData.CMD_SYSTEM_DATA, (byte) 0x00, (byte) 0, (byte) 0, (byte) 0);
                byte[] byteArryData = msg.getByteArray();

                IoBuffer ioBuffer = IoBuffer.allocate(byteArryData.length);//用来存放数据
                ioBuffer.put(byteArryData);//放入数据
                ioBuffer.flip();//重置该缓存
                session.write(ioBuffer);//写入信息
            }
        }
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception
    {
        // The both-idle time is set to 60 * 1000 in MINA's idle-time units; sessionIdle below
        // takes no action when it fires.
        session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 60 * 1000);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception
    {
        if(status == IdleStatus.BOTH_IDLE)
        {
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {

        System.out.println("连接异常\n" + cause);
        // A broken link is closed, so sessionClosed tells the screen on top.
        session.close(true);
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception
    {

    }

    private void SenUpdateACtivityMsg(byte[] byteBuff)
    {
        // Only the topmost task is fetched, and only its top activity decides where the message
        // goes.
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> mTasks = mActivityManager.getRunningTasks(1);
        // With no task of this app on show there is no screen to tell.
        if (mTasks.isEmpty() || mTasks.get(0).topActivity == null)
            return;
        ComponentName mComponentName = mTasks.get(0).topActivity;
        Log.d("", "package:" + mComponentName.getPackageName());
        Log.d("", "class:" + mComponentName.getClassName());

        // Each known screen has its own broadcast action, and each carries the bytes under the
        // extra "message". When any other activity is on top, no broadcast is sent and the message
        // is not delivered.
        if (mComponentName.getClassName().equals("com.brivofen.powersequencerapp.MainActivity")) {
            Intent it = new Intent("com.brivofen.powersequencerapp.mainact");
            it.putExtra("message", byteBuff);
            context.sendBroadcast(it);
        } else if (mComponentName.getClassName().equals("com.brivofen.powersequencerapp.SettingActivity")) {
            Intent it = new Intent("com.brivofen.powersequencerapp.settingact");
            it.putExtra("message", byteBuff);
            context.sendBroadcast(it);
        } else if (mComponentName.getClassName().equals("com.brivofen.powersequencerapp.Setting108Activity")) {
            Intent it = new Intent("com.brivofen.powersequencerapp.setting108act");
            it.putExtra("message", byteBuff);
            context.sendBroadcast(it);
        }
    }
}
