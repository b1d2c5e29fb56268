/*
 * Static state shared by the network classes: a map of client threads by ID, the current client,
 * the outgoing message object, and two flags that each have their own lock (nCount under
 * lockCount, m_bSendStatus under lock).
 */
package com.brivofen.powersequencerapp.comunicate;

import com.brivofen.powersequencerapp.MsgData;
import com.brivofen.powersequencerapp.struct.DefData;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ManageClientConServer{
	
    private static HashMap hm = new HashMap();
    public static int nScreenWidth = 0;
    public static int nScreeHeight = 0;
    public static int nDensity = 0;
    public static MinaClientThread clent = null;
    public static int nCount = 0;
    public static Lock lockCount = new ReentrantLock();
    public static boolean m_bSendStatus = false;
    public static Lock lock = new ReentrantLock();    
    public static MsgData msg = null;

 // 向集合中添加客户端与服务端通信的类  
    public static void addClientConServerThread(String clientId, MinaClientThread ccst) { 
        // A second thread added under the same ID replaces the first.
        hm.put(clientId, ccst); 
    }  
    
    
    // 通过Id在得到与之对应的客户端与服务端通信的连接   
    public static MinaClientThread getClientConServerThread(String clientId) {   
    
        // Returns null for an ID that was never added.
        return (MinaClientThread) hm.get(clientId);   
    
    }
    
    /**
     * Passes a received system record straight to DefData.SysData.Byte2Sys.
     */
    public void ByteArray2Sys(byte[] byteSrc)
    {
    	DefData.SysData.Byte2Sys(byteSrc);

    }   
}
