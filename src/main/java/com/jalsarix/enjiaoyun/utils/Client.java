/*
 * Keeps one TCP connection to a fixed host and port, frames packets in both directions and
 * reconnects on its own. initSocket connects on a background thread and, once connected, starts a
 * receiver thread and a heartbeat thread. Both loop while serverAlive is true and while they are
 * still the thread stored in their field. Every failure path ends in releaseSocket, which closes
 * the streams and socket, clears the thread fields and, while isReConnect is true, calls
 * initSocket again. Each packet is a little-endian int total length that counts its own four
 * bytes, then a little-endian int ID, then the message bytes.
 */
package com.jalsarix.enjiaoyun.utils;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 连接服务端的客户端
 * <p>
 * 使用JAVA连接SOCKET
 */
public class Client {
    //是否断线重连，主动断线前需置为false
    public boolean isReConnect = true;

    private Socket server = null;

    private InputStream is = null;
    private OutputStream os = null;

    //服务器存活标识符
    private boolean serverAlive;

    //定义心跳间隔时间(ms)
    private static final long HEARTBEAT_SLEEP = 5000;

    /**
     * Each thread field marks the current generation: the heartbeat and receiver threads compare
     * themselves with it and stop once releaseSocket nulls it or a reconnect stores a newer
     * thread.
     */
    private Thread connectThread;
    private Thread heartbeatThread;
    private Thread receiveMessageThread;

    /**
     * Gets an empty message with what 0 when a packet with ID 202 arrives.
     */
    private Handler handler;
    private String heartMsg;

    public Client(String heartBeatMessage,Handler mHandler) {
        this.heartMsg = heartBeatMessage;
        this.handler = mHandler;
    }

    /**
     * 初始化连接
     */
    public void initSocket() {
        // Blocks a second concurrent connect; releaseSocket clears both fields first, which is
        // what lets its reconnect call pass this check.
        if (server == null && connectThread == null) {
            connectThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    server = new Socket();

                    try {
                        server = new Socket("tcp.server.example", 10002);

                        if (server.isConnected()) {
                            serverAlive = true;
                            receiveMessageThread = new ReceiveMessageListener();//开启接收消息线程
                            receiveMessageThread.start();
                            heartbeatThread = new HeartbeatListener();
                            heartbeatThread.start();
                            Log.v("===========client", "连接成功");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (e instanceof SocketTimeoutException) {
                            Log.v("===========client", "连接超时，正在重连");
                            // releaseSocket runs on this connect thread and, with isReConnect
                            // true, starts the next connect thread straight away.
                            releaseSocket();
                        } else if (e instanceof NoRouteToHostException) {
                            Log.v("===========client", "该地址不存在，请检查");
                        } else if (e instanceof ConnectException) {
                            Log.v("===========client", "连接异常或被拒绝，请检查");

                        }
                        //超时以外的连接失败，等一个心跳间隔后重连
                        if (!(e instanceof SocketTimeoutException)) {
                            try {
                                Thread.sleep(HEARTBEAT_SLEEP);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                            releaseSocket();
                        }
                    }

                }
            });

            try {
                //启动连接线程
                connectThread.start();
            } catch (Exception e) {
                Log.v("===========client", "线程启动异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * 客户端发送消息
     *
     * @param id  消息ID 小端字节序
     * @param msg 消息
     */
    public void sendMsg(int id, String msg) {
        //数据长度  id  消息
        int msgLength = msg.getBytes().length;

        //总长度 = 4位长度 + 4位ID + 消息长度
        int allLength = 4 + 4 + msgLength;

        //创建发送包字节数组
        byte[] allByte = new byte[allLength];

        //4位总长度
        byte[] length = Int2Bytes_LE(allLength);
        // Example: msg "ab" gives msgLength 2 and allLength 10, so the packet is 0A 00 00 00, then
        // the four ID bytes, then 61 62.
        System.arraycopy(length, 0, allByte, 0, length.length);

        //4位ID
        byte[] idBytes = Int2Bytes_LE(id);
        System.arraycopy(idBytes, 0, allByte, 4, idBytes.length);

        System.arraycopy(msg.getBytes(), 0, allByte, 8, msgLength);

        try {
            // With a null or closed socket this throws; the catch releases the connection and,
            // with isReConnect true, reconnects, and this message is not resent.
            os = server.getOutputStream();
            os.write(allByte);
            os.flush();
            Log.v("=======sendMsg", "" + id + "//" + msg);
        } catch (Exception e) {
            Log.v("=======", "连接断开，正在重连");
            releaseSocket();
            e.printStackTrace();
        }
    }

    /**
     * 接受消息
     *
     * @return 返回接收到的消息
     */
    private String receiveMsg() {

        // Blocks until a whole packet has been read; an IOException returns null, whereas an
        // invalid length escapes as IllegalStateException.
        try {
            //获取输入流
            is = server.getInputStream();
            //发送时第一个4位为包总长度
            byte lengthBytes[] = new byte[4];

            //读取4位长度，一个包可能分几段到达，读满为止（流结束时留0，按无效长度处理）
            for (int n = 0, r; n < lengthBytes.length; n += r) {
                if ((r = is.read(lengthBytes, n, lengthBytes.length - n)) < 0) break;
            }
            //解析4位长度
            int allLength = Bytes2Int_LE(lengthBytes);
            Log.v("===========receiveMsg", "allLen:" + allLength);
            //总长度至少包含4位长度和4位ID
            if (allLength < 8) {
                // Unchecked, so the IOException handler below does not catch it and it reaches
                // ReceiveMessageListener, which releases the connection.
                throw new IllegalStateException("invalid packet length: " + allLength);
            }

            //包剩余长度
            byte remainBytes[] = new byte[allLength - 4];
            //读完剩余长度
            for (int n = 0, r; n < remainBytes.length; n += r) {
                if ((r = is.read(remainBytes, n, remainBytes.length - n)) < 0) break;
            }
            //ID
            byte[] id = new byte[4];
            // Example: allLength 10 gives a 6-byte remainder, whose bytes 0 to 3 are the ID and
            // bytes 4 and 5 the content.
            System.arraycopy(remainBytes, 0, id, 0, 4);
            //解析ID
            int msgId = Bytes2Int_LE(id);
            Log.v("===========receiveMsg", "msgIds:" + msgId);

            //消息
            byte[] content = new byte[allLength - 8];
            System.arraycopy(remainBytes, 4, content, 0, content.length);
            Log.v("===========receiveMsg", "msg:" + new String(content));
            // ID 201 is only logged and ID 202 also notifies the handler; every ID still returns
            // its content.
            if (msgId == 201) {
                Log.v("===========receiveMsg", "收到心跳反馈");
            } else if (msgId == 202) {
                Log.v("===========receiveMsg", "开始启动视频监控下行");
                handler.sendEmptyMessage(0);
            }

            return new String(content);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 整形转换成byte[] 小端字节序
     */
    private byte[] Int2Bytes_LE(int value) {


        // Example: 264 (0x108) becomes 08 01 00 00; each cast keeps only the low eight bits, so
        // negative values also come out right.
        return new byte[]{
                (byte) (value & 0xFF),
                (byte) ((value & 0xFF00) >> 8),
                (byte) ((value & 0xFF0000) >> 16),
                (byte) ((value & 0xFF000000) >> 24)
        };
    }

    /**
     * byte[]转Int 小端字节序，长度不足4时返回-1
     */
    private int Bytes2Int_LE(byte bytes[]) {
        if (bytes.length < 4) {
            return -1;
        }
        //LOW
        int value = 0;

        // Masking with 0xFF stops a negative byte from sign-extending; 0A 00 00 00 gives 10, and
        // FF FF FF FF gives -1.
        value |= ((int) bytes[0] & 0xFF);
        value |= ((int) bytes[1] & 0xFF) << 8;
        value |= ((int) bytes[2] & 0xFF) << 16;
        value |= ((int) bytes[3] & 0xFF) << 24;

        return value;

    }


    /**
     * 中断连接
     */
    public void releaseSocket() {

        serverAlive = false;

        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            is = null;
        }

        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            os = null;
        }

        if (server != null) {
            try {
                // Closing the socket makes a receiver blocked in read throw, so receiveMsg returns
                // null and that thread then fails its identity check.
                server.close();
            } catch (IOException e) {

            }
            server = null;
        }

        //初始化thread
        if (connectThread != null) {
            connectThread = null;
        }

        if (heartbeatThread != null) {
            heartbeatThread = null;
        }

        if (receiveMessageThread != null) {
            receiveMessageThread = null;
        }

        // initSocket's connect thread calls releaseSocket again on failure, so retries go on one
        // thread at a time until a connect succeeds or isReConnect is false.
        if (isReConnect) {
            //重连
            initSocket();
        }

    }

    /**
     * 发送心跳包线程
     */
    class HeartbeatListener extends Thread {
        /**
         * A failed send calls releaseSocket inside sendMsg, which also ends this loop after the
         * next sleep.
         */
        @Override
        public void run() {
            //重连后旧的心跳线程不再发送
            while (serverAlive && heartbeatThread == this) {
                sendMsg(101, heartMsg);

                try {
                    Thread.sleep(HEARTBEAT_SLEEP);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 监听接收消息线程
     */
    class ReceiveMessageListener extends Thread {

        /**
         * Only unchecked exceptions reach this catch, since receiveMsg turns every IOException
         * into a null return.
         */
        @Override
        public void run() {
            try {

                while (serverAlive && receiveMessageThread == this) {

                    receiveMsg();

                }
            } catch (Exception e) {
                e.printStackTrace();
                //收到无效包：断开并重连（重连后的旧线程不再动新连接）
                if (receiveMessageThread == this) releaseSocket();
            }
        }
    }

    /**
     * Reads packets whose head is 8 bytes of decimal text giving the body length, keeping partial
     * reads in bytes across loop passes and printing each complete body.
     */
    static class ReceiveThread extends Thread{
        private static final int PACKET_HEAD_LENGTH = 8;
        private Socket socket;
        private volatile byte[] bytes = new byte[]{};

        public ReceiveThread(Socket socket) {
            this.socket = socket;
        }

        /**
         * 将data中[start, size)的字节追加到bytes之后
         */
        private byte[] mergeByte(byte[] bytes,byte[] data,int start,int size){
            // Example: bytes of length 2 with start 0 and size 3 gives a 5-byte result, the two
            // old bytes followed by data[0], data[1] and data[2].
            byte[] result=new byte[bytes.length + size - start];
            int i=0;
            for(int l=0;l<bytes.length;l++){
                result[l]=bytes[l];
                i++;
            }
            while(start<size && i<bytes.length + size - start){
                result[i]=data[start];
                i++;
                start++;
            }
            return result;
        }

        @Override
        public void run() {
            int count = 0;
            while (true){
                try {
                    InputStream inputStream = socket.getInputStream();
                    // Requests only the bytes still missing from the head, so a read never runs
                    // into the body.
                    if (bytes.length < PACKET_HEAD_LENGTH){
                        byte[] temp = new byte[PACKET_HEAD_LENGTH - bytes.length];
                        int read = inputStream.read(temp);
                        if (read < 0)
                            continue;
                        bytes = mergeByte(bytes,temp,0,read);
                        if (read < PACKET_HEAD_LENGTH)
                            continue;
                    }
                    //包头为8位十进制文本表示的包体长度
                    byte head[]=mergeByte(new byte[]{},bytes,0,PACKET_HEAD_LENGTH);
                    // Example: head "00000012" gives byteLength 12 and a 20-byte packet; text that
                    // is not a number makes parseInt throw, which the catch prints before looping
                    // again.
                    int byteLength = Integer.parseInt(new String(head));
                    if (bytes.length - PACKET_HEAD_LENGTH < byteLength){
                        // byteLength becomes the whole packet length, head included, so only the
                        // missing bytes are requested and reading stops at the packet boundary.
                        byteLength += PACKET_HEAD_LENGTH;
                        byte[] temp = new byte[byteLength - bytes.length];
                        int read = inputStream.read(temp);
                        if (read < 0)
                            continue;
                        bytes = mergeByte(bytes,temp,0,read);
                        // A short read keeps the partial body in bytes; the next pass skips the
                        // head stage and asks for the rest.
                        if (read < temp.length)
                            continue;
                    }
                    byte body[] = mergeByte(new byte[]{},bytes,PACKET_HEAD_LENGTH,bytes.length);
                    count++;
                    System.out.println("server receive body:  " + count + new String(body));
                    bytes = new byte[]{};
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }



}
