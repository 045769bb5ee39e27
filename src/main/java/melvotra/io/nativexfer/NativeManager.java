package melvotra.io.nativexfer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.function.Function;

import melvotra.util.Keyable;

//------------------------------------------------------------------------------------------------
/**
 * Buffers the commands of the proxies, hands them to the native library on flush, and reads its
 * answers.
 * <p>
 * A command is its byte length, the class name, the object key, the method name and its tagged
 * arguments, all in native byte order; a string is its UTF-8 byte count and bytes.
 */
public class NativeManager
{
   /**
    * Writes the value of a registered argument type after its tag.
    */
   private static class TypeWriter
   {
      /** The argument's tag. */
      private final byte   d_tag;

      /** The number of bytes the value takes. */
      private final int    d_size;

      /** Puts the value into the write buffer. */
      private final BiConsumer<Object, ByteBuffer> d_writer;


      /**
       * Instantiates a new type writer.
       *
       * @param  tag
       *            The argument's tag.
       * @param  size
       *            The number of bytes the value takes.
       * @param  writer
       *            Puts the value into the write buffer.
       */
      private TypeWriter( char tag, int size, BiConsumer<Object, ByteBuffer> writer )
      {
         d_tag = (byte)tag;
         d_size = size;
         d_writer = writer;
      }
   }


   //---------------------------------------------------------------------------------------------
   //
   //   Instance Fields
   //
   //---------------------------------------------------------------------------------------------


   /**
    * Keeps a command together with the reading of its answers.
    */
   private final ReentrantLock d_lock = new ReentrantLock();

   /**
    * The buffered commands.
    */
   private ByteBuffer d_writeBuf = ByteBuffer.allocate( 4096 ).order( ByteOrder.nativeOrder() );

   /**
    * The answers of the last flush.
    */
   private ByteBuffer d_readBuf = ByteBuffer.allocate( 0 );

   /**
    * The live proxies by key.
    */
   private final Map<Integer, ANativeObject> d_objects = new HashMap<>();

   /**
    * The writers of registered argument types.
    */
   private final Map<Class<?>, TypeWriter> d_types = new HashMap<>();

   /**
    * The last key handed out.
    */
   private int d_lastKey = 0;


   //---------------------------------------------------------------------------------------------
   //
   //   Methods
   //
   //---------------------------------------------------------------------------------------------


   /**
    * Passes the commands to the native library, which runs them and returns their answers.
    *
    * @param  commands
    *            The buffered commands.
    *
    * @return  The answers.
    */
   private static native byte[] transfer( byte[] commands );


   /**
    * Locks the write buffer, so that a command and the reading of its answers stay together.
    * The lock is reentrant.
    */
   public void lockWriteBuffer()
   {
      d_lock.lock();
   }


   /**
    * Unlocks the write buffer.
    */
   public void unlockWriteBuffer()
   {
      d_lock.unlock();
   }


   /**
    * Registers an argument type, written as its tag followed by what the writer puts.
    *
    * @param  type
    *            The argument type.
    * @param  tag
    *            The argument's tag.
    * @param  size
    *            The number of bytes the writer puts.
    * @param  writer
    *            Puts a value into the write buffer.
    */
   public <T> void registerType( Class<T> type, char tag, int size, BiConsumer<T, ByteBuffer> writer )
   {
      lockWriteBuffer();
      d_types.put( type, new TypeWriter( tag, size, ( v, buf ) -> writer.accept( type.cast( v ), buf ) ) );
      unlockWriteBuffer();
   }


   /**
    * Hands out the next key to the proxy, keeps it and buffers the creation of its native object.
    *
    * @param  obj
    *            The new proxy.
    *
    * @return  The key.
    */
   Integer create( ANativeObject obj )
   {
      lockWriteBuffer();
      try
      {
         Integer key = ++d_lastKey;
         register( key, obj );
         write( obj.resolveNativeClass(), key, "create" );
         return  key;
      }
      finally
      {
         unlockWriteBuffer();
      }
   }


   /**
    * Keeps a live proxy under its key.
    *
    * @param  key
    *            The key.
    * @param  obj
    *            The proxy.
    */
   void register( Integer key, ANativeObject obj )
   {
      lockWriteBuffer();
      d_objects.put( key, obj );
      unlockWriteBuffer();
   }


   /**
    * Buffers one command on a native object. The command is not flushed.
    *
    * @param  cls
    *            The class under which the command is known.
    * @param  obj
    *            The proxy of the native object.
    * @param  m
    *            The method.
    * @param  args
    *            The arguments.
    */
   public void execMethod( Class cls, Object obj, Enum m, Object... args )
   {
      write( cls, ((Keyable)obj).getKey(), m.name(), args );
   }


   /**
    * Buffers one command, flushes, and reads one answer of the given type.
    *
    * @param  cls
    *            The class under which the command is known.
    * @param  obj
    *            The proxy of the native object.
    * @param  m
    *            The method.
    * @param  type
    *            The answer's type: Integer, Boolean, Float or a proxy type.
    * @param  args
    *            The arguments.
    *
    * @return  The answer.
    */
   public <T> T execGet( Class cls, Object obj, Enum m, Class<T> type, Object... args )
   {
      return  exec( cls, obj, m, manager -> manager.read( type ), args );
   }


   /**
    * Buffers one command, flushes, and reads its answer with the reader.
    *
    * @param  cls
    *            The class under which the command is known.
    * @param  obj
    *            The proxy of the native object.
    * @param  m
    *            The method.
    * @param  reader
    *            Reads the answer.
    * @param  args
    *            The arguments.
    *
    * @return  The answer.
    */
   public <T> T exec( Class cls, Object obj, Enum m, Function<NativeManager, T> reader, Object... args )
   {
      lockWriteBuffer();
      try
      {
         execMethod( cls, obj, m, args );
         flush();
         return  reader.apply( this );
      }
      finally
      {
         unlockWriteBuffer();
      }
   }


   /**
    * Hands the buffered commands to the native library on the native thread. Its answers become
    * the read buffer.
    */
   public void flush()
   {
      lockWriteBuffer();
      try
      {
         byte[] commands = Arrays.copyOf( d_writeBuf.array(), d_writeBuf.position() );
         d_writeBuf.clear();
         d_readBuf = ByteBuffer.wrap( Native.invokeAndWait( () -> transfer( commands ) ) ).order( ByteOrder.nativeOrder() );
      }
      finally
      {
         unlockWriteBuffer();
      }
   }


   /**
    * Reads an int answer.
    *
    * @return  The int.
    */
   public int readInt()
   {
      return  d_readBuf.getInt();
   }


   /**
    * Reads a string answer.
    *
    * @return  The string.
    */
   public String readString()
   {
      byte[] bytes = new byte[d_readBuf.getInt()];
      d_readBuf.get( bytes );
      return  new String( bytes, StandardCharsets.UTF_8 );
   }


   /**
    * Reads an answer of the given type: Integer, Boolean, Float, or a proxy type, read as its
    * key. A key of 0 or of no live proxy reads as null.
    *
    * @param  type
    *            The answer's type.
    *
    * @return  The answer.
    */
   private <T> T read( Class<T> type )
   {
      if( type == Integer.class )
         return  type.cast( readInt() );

      if( type == Boolean.class )
         return  type.cast( d_readBuf.get() != 0 );

      if( type == Float.class )
         return  type.cast( d_readBuf.getFloat() );

      return  type.cast( d_objects.get( readInt() ) );
   }


   //---------------------------------------------------------------------------------------------
   //
   //   Writing
   //
   //---------------------------------------------------------------------------------------------


   /**
    * Buffers one command: its length, the class name, the object key, the method name and the
    * arguments. A command whose arguments cannot be written is dropped and the error thrown.
    *
    * @param  cls
    *            The class under which the command is known.
    * @param  key
    *            The object key.
    * @param  method
    *            The method name.
    * @param  args
    *            The arguments.
    */
   private void write( Class cls, int key, String method, Object... args )
   {
      lockWriteBuffer();
      int start = room( 4 ).position();
      try
      {
         d_writeBuf.putInt( 0 );
         writeString( cls.getName() );
         room( 4 ).putInt( key );
         writeString( method );

         for( Object arg : args )
            writeArg( arg );

         d_writeBuf.putInt( start, d_writeBuf.position() - start - 4 );
      }
      catch( RuntimeException e )
      {
         // A command that cannot be written whole is not buffered.
         d_writeBuf.position( start );
         throw e;
      }
      finally
      {
         unlockWriteBuffer();
      }
   }


   /**
    * Writes one argument: its tag and its value.
    *
    * @param  arg
    *            The argument.
    */
   private void writeArg( Object arg )
   {
      if( arg == null || arg instanceof ANativeObject )
         room( 5 ).put( (byte)'O' ).putInt( arg == null ? 0 : ((ANativeObject)arg).getKey() );

      else if( arg instanceof Integer )
         room( 5 ).put( (byte)'I' ).putInt( (Integer)arg );

      else if( arg instanceof Boolean )
         room( 2 ).put( (byte)'Z' ).put( (byte)((Boolean)arg ? 1 : 0) );

      else if( arg instanceof Float )
         room( 5 ).put( (byte)'F' ).putFloat( (Float)arg );

      else if( arg instanceof Double )
         room( 9 ).put( (byte)'D' ).putDouble( (Double)arg );

      else if( arg instanceof String )
      {
         room( 1 ).put( (byte)'S' );
         writeString( (String)arg );
      }
      else
      {
         TypeWriter tw = d_types.get( arg.getClass() );

         if( tw == null )
            throw new IllegalArgumentException( "No native type registered for " + arg.getClass().getName() );

         tw.d_writer.accept( arg, room( 1 + tw.d_size ).put( tw.d_tag ) );
      }
   }


   /**
    * Writes a string: its UTF-8 byte count and bytes.
    *
    * @param  s
    *            The string.
    */
   private void writeString( String s )
   {
      byte[] bytes = s.getBytes( StandardCharsets.UTF_8 );
      room( 4 + bytes.length ).putInt( bytes.length ).put( bytes );
   }


   /**
    * Makes room in the write buffer.
    *
    * @param  n
    *            The number of bytes to be written.
    *
    * @return  The write buffer.
    */
   private ByteBuffer room( int n )
   {
      if( d_writeBuf.remaining() < n )
      {
         ByteBuffer buf = ByteBuffer.allocate( 2 * (d_writeBuf.position() + n) ).order( ByteOrder.nativeOrder() );
         d_writeBuf = buf.put( d_writeBuf.flip() );
      }

      return  d_writeBuf;
   }
}
