/*
 * Stand-in for the native renderer nb3d: it is not the renderer and draws nothing.
 *
 * It parses the commands that melvotra.io.nativexfer.NativeManager buffers, keeps the state that
 * each command sets in a record per object key, and answers from that state. It also holds the
 * natives of RenderComponent. Every call runs on the one native thread, so nothing here is locked.
 * The Maven build compiles it into target/native/libnb3d.so.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The state of one native object, made zeroed on the first command or call naming its key. */
typedef struct
{
   int      lockDepth, hasResources, shareKey;
   int      width, height, rootPanel, layouts, renders, viewport[4];
   int      propKey, shadersEnabled;
   double   propValue;
   int      image, visible, selected;
   float    opacity;
   double   transform[16];
} Record;

static Record  *records;
static int     nRecords;

/* The answers of the commands being run. */
static char    *out;
static size_t  outLen, outCap;

/* A position in the commands. */
typedef struct
{
   const char  *p;
} Reader;


/* Returns the record of a key, making it when it is new. */
static Record *record( int key )
{
   if( key >= nRecords )
   {
      int n = 2 * key + 16;
      records = realloc( records, n * sizeof( Record ) );
      memset( records + nRecords, 0, (n - nRecords) * sizeof( Record ) );
      nRecords = n;
   }

   return  records + key;
}


/* ---------------------------------------------------------------------------------------------
 *   Answers
 * ------------------------------------------------------------------------------------------- */

static void put( const void *bytes, size_t n )
{
   if( outLen + n > outCap )
   {
      outCap = 2 * (outLen + n);
      out = realloc( out, outCap );
   }

   memcpy( out + outLen, bytes, n );
   outLen += n;
}

static void putInt( int v )       { put( &v, sizeof v ); }
static void putFloat( float v )   { put( &v, sizeof v ); }
static void putBool( int v )      { char b = v != 0; put( &b, 1 ); }

static void putString( const char *s )
{
   putInt( (int)strlen( s ) );
   put( s, strlen( s ) );
}

/* A version string, the numbers parsed from it, and the vendor text after its first space. */
static void putVersion( const char *str )
{
   int         v[3] = { 0, 0, 0 };
   const char  *vendor = strchr( str, ' ' );

   sscanf( str, "%d.%d.%d", &v[0], &v[1], &v[2] );
   putString( str );
   putInt( v[0] );
   putInt( v[1] );
   putInt( v[2] );
   putString( vendor ? vendor + 1 : "" );
}


/* ---------------------------------------------------------------------------------------------
 *   Commands
 * ------------------------------------------------------------------------------------------- */

static int getInt( Reader *r )
{
   int v;
   memcpy( &v, r->p, sizeof v );
   r->p += sizeof v;
   return  v;
}

static double getDouble( Reader *r )
{
   double v;
   memcpy( &v, r->p, sizeof v );
   r->p += sizeof v;
   return  v;
}

/* The value of a tagged argument of the tags I, O, Z, F or D, as a double. */
static double arg( Reader *r )
{
   float f;

   switch( *r->p++ )
   {
      case 'Z': return  *r->p++;
      case 'D': return  getDouble( r );
      case 'F': memcpy( &f, r->p, sizeof f ); r->p += sizeof f; return  f;
      default:  return  getInt( r );
   }
}

/* True when the method name of n bytes is m. */
static int is( const char *name, int n, const char *m )
{
   return  (int)strlen( m ) == n && memcmp( name, m, n ) == 0;
}

/* Runs one command: the class name, the object key, the method name and its arguments. */
static void run( Reader *r )
{
   r->p += getInt( r );                   /* the class name: records are by key alone */
   int         key = getInt( r );
   int         n = getInt( r );
   const char  *m = r->p;
   Record      *rec = record( key );
   int         i;

   r->p += n;

   if( is( m, n, "setRootPanel" ) )                rec->rootPanel = (int)arg( r );
   else if( is( m, n, "getRootPanel" ) )           putInt( rec->rootPanel );
   else if( is( m, n, "updateLayout" ) )           rec->layouts++;
   else if( is( m, n, "setSize" ) )
   {
      rec->width = (int)arg( r );
      rec->height = (int)arg( r );
   }
   else if( is( m, n, "getSize" ) )
   {
      putInt( rec->width );
      putInt( rec->height );
   }
   else if( is( m, n, "setProp" ) )
   {
      rec->propKey = (int)arg( r );
      rec->propValue = arg( r );
   }
   else if( is( m, n, "getOpenGLInfo" ) )
   {
      putString( "melvotra (stand-in)" );
      putString( "nb3d stand-in, draws nothing" );
      putVersion( "3.3.0 nb3d stand-in" );
      putVersion( "3.30 nb3d stand-in" );
      putInt( 0 );
   }
   else if( is( m, n, "getAdapter" ) )             putInt( 3 );   /* Adapter.UNKNOWN */
   else if( is( m, n, "testCapabilities" ) )       putInt( (int)arg( r ) & (1 << 4) );   /* CAP_CONTEXT_SHARING */
   else if( is( m, n, "setMaterialShadersEnabled" ) ) rec->shadersEnabled = (int)arg( r );
   else if( is( m, n, "getMaterialShadersEnabled" ) ) putBool( rec->shadersEnabled );
   else if( is( m, n, "getZValue" ) )              putFloat( 1.0f );   /* the cleared depth */
   else if( is( m, n, "render" ) )
   {
      r->p++;
      for( i = 0; i < 4; i++ )
         rec->viewport[i] = getInt( r );
      rec->renders++;
   }
   else if( is( m, n, "setImage" ) )               rec->image = (int)arg( r );
   else if( is( m, n, "getImage" ) )               putInt( rec->image );
   else if( is( m, n, "setOpacity" ) )             rec->opacity = (float)arg( r );
   else if( is( m, n, "setSelected" ) )            rec->selected = (int)arg( r );
   else if( is( m, n, "setVisible" ) )             rec->visible = (int)arg( r );
   else if( is( m, n, "setTransform" ) )
   {
      r->p++;
      for( i = 0; i < 16; i++ )
         rec->transform[i] = getDouble( r );
   }
}

/* NativeManager.transfer: runs the commands and returns their answers. */
JNIEXPORT jbyteArray JNICALL Java_melvotra_io_nativexfer_NativeManager_transfer( JNIEnv *env, jclass cls, jbyteArray commands )
{
   jsize       n = (*env)->GetArrayLength( env, commands );
   jbyte       *bytes = (*env)->GetByteArrayElements( env, commands, NULL );
   Reader      r = { (const char *)bytes };
   jbyteArray  answers;

   outLen = 0;

   while( r.p < (const char *)bytes + n )
   {
      int         len = getInt( &r );
      const char  *next = r.p + len;

      run( &r );
      r.p = next;
   }

   (*env)->ReleaseByteArrayElements( env, commands, bytes, JNI_ABORT );
   answers = (*env)->NewByteArray( env, (jsize)outLen );
   (*env)->SetByteArrayRegion( env, answers, 0, (jsize)outLen, (const jbyte *)out );
   return  answers;
}


/* ---------------------------------------------------------------------------------------------
 *   RenderComponent natives
 * ------------------------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_RenderComponent_lock( JNIEnv *env, jobject obj, jint key )
{
   record( key )->lockDepth++;
}

JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_RenderComponent_unlock( JNIEnv *env, jobject obj, jint key )
{
   record( key )->lockDepth--;
}

/* Succeeds when there is no sharing surface or it has resources; the pixel format is not used. */
JNIEXPORT jboolean JNICALL Java_melvotra_scene3d_nativebuffered_RenderComponent_initResources( JNIEnv *env,
   jobject obj, jint key, jint shareKey, jint compType, jint multisamples, jint nSurfs, jintArray nColorBits,
   jint nAccumBitPlanes, jintArray nAccumColorBits, jint nDepthBits, jint nStencilBits )
{
   if( shareKey != 0 && !record( shareKey )->hasResources )
      return  JNI_FALSE;

   record( key )->hasResources = 1;
   record( key )->shareKey = shareKey;
   return  JNI_TRUE;
}

JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_RenderComponent_freeResources( JNIEnv *env, jobject obj, jint key )
{
   record( key )->hasResources = 0;
}
