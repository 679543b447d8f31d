package br.com.elvodor.protocols;

import br.com.elvodor.util.Field;
import br.com.elvodor.util.FieldNotFoundException;
import br.com.elvodor.util.Protocol;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;

/**
 * A packet is a 12-byte big-endian header (VP_ID, type, total length including header), then
 * fields of key int, length int and value bytes.
 */
public class BinaryVoiceProtocol extends Protocol
{
   private static final int VP_ID = 0x5A594B54;
   private static final int VP_HEADER_LENGTH       = 12;
   /**
    * The key int plus the length int that precede every field value.
    */
   private static final int VP_FIELD_HEADER_LENGTH = 8;
   
   /**
    * The array index is the wire key, so entries must not be reordered. Index 0 is null because
    * key 0 ends a field list. Names listed twice are encoded with the first index found.
    */
   private static final String[] VP_DATA =
   {
      null,
      "CLR",
      "CLD",
      "CLS",
      "DEV",
      "CAL",
      "BTO",
      "BFR",
      "ITP",
      "IVR",
      "CID",
      "SCR",
      "QSZ",
      "MQU",
      "AQT",
      "LAG",
      "AAG",
      "WAG",
      "NRA",
      "ABC",
      "OVC",
      "NRC",
      "ACT",
      "ATT",
      "APT",
      "LWT",
      "EWT",
      "SML",
      "PRI",
      "CDU",
      "CDT",
      "MAT",
      "ANS",
      "BCO",
      "RRU",
      "MCD",
      "MCC",
      "DTO",
      "DST",
      "OST",
      "NCI",
      "TIM",
      "SEM",
      "AST",
      "AID",
      "CST",
      "CAU",
      "NDO",
      "FWT",
      "FDN",
      "MWO",
      "CTO",
      "AGR",
      "SST",
      "CFT",
      "FFT",
      "AFT",
      "MFT",
      "PVD",
      "CPN",
      "GRP",
      "CCT",
      "ATK",
      "ADD",
      "PRT",
      "DSN",
      "FMT",
      "MDT",
      "LCP",
      "RMP",
      "USR",
      "DSC",
      "EER",
      "DPO",
      "DSO",
      "CPO",
      "CSO",
      "CB1",
      "CB2",
      "CB3",
      "CB4",
      "CB5",
      "CB6",
      "CB7",
      "CB8",
      "CB9",
      "C10",
      "VNA",
      "VNB",
      "VCA",
      "VNL",
      "VDT",
      "VHR",
      "VDS",
      "VFE",
      "VWU",
      "VRS",
      "VBF",
      "VBT",
      "VIT",
      "VMU",
      "VFR",
      "BDU",
      "RPT",
      "TBU",
      "AFI",
      "SPT",
      "SPR",
      "SPL",
      "SPAR",
      "SPEL",
      "UFP",
      "SPER",
      "SPVS",
      "SPW",
      "VADT",
      "VADSS",
      "VADUD",
      "VADES",
      "VADTT",
      "LNG",
      "CRS",
      "WVB",
      "RER",
      "RET",
      "CPE",
      "CPT",
      "NIQ",
      "NIS",
      "ECD",
      "LST",
      "GNA",
      "PRN",
      "PRV",
      "PLS",
      "SPP",
      "DTI",
      "TBN",
      "TRN",
      "ASS",
      "KEY",
      "LIN",
      "ANM",
      "CNC",
      "URN",
      "CHN",
      "DBI",
      "PPT",
      "GRM",
      "SOS",
      "TFE",
      "GRT",
      "RCR",
      "DLS",
      "DMD",
      "CAFT",
      "MAFT",
      "PDFT",
      "VUFT",
      "VSFT",
      "FRRE",
      "SNU",
      "GRE",
      "AUF",
      "NPR",
      "CCP",
      "ADS",
      "CAT",
      "ICA",
      "STO",
      "LNG",
      "PDC",
      "QUT",
      "WED",
      "TD1",
      "TD2",
      "TD3",
      "TD4",
      "TD5",
      "TD6",
      "TD7",
      "TD8",
      "TD9",
      "TD10",
      "DTP",
      "ASW",
      "ASR",
      "ASP",
      "TVC",
      "TVP",
      "CCC",
      "SFL",
      "CPS",
      "PTY",
      "ADS",
      "DCO",
      "PGS",
      "PPG",
      "AAW",
      "BLM",
      "MTP",
      "RID",
      "ROT",
      "PLM"
   };
   
   /**
    * Wire key is 1000 plus the index.
    */
   private static final String[] VP_SPECIAL_DATA =
   {
      "PID",
      "ETP",
      "CTP",
      "ATP",
      "ANB",
      "RCD",
      "VER",
      "MNB",
      "MNM",
      "MET",
      "PAS",
      "NAW",
      "OMD",
      "TMD",
      "MCR",
      "CLI",
      "LEV",
      "LER",
      "APN",
      "APP",
      "SVN"
   };
   
   /**
    * Wire key is 2000 plus the index; the value is a nested field list parsed as its own packet.
    */
   private static final String[] VP_STRUCTURES =
   {
      "TBL",
      "REC"
   };
   
   
   /**
    * Leaves the position just after VP_ID and the mark at its first byte. On a mismatch it skips
    * at least one byte and resumes at the next 'Z'; running out of bytes returns false.
    */
   private boolean findPacket( ByteBuffer data )
   {
      for(;;)
      {
         // Marcar posicao onde pode iniciar um bilhete
         
         data.mark();
         
         try
         {
            int id = data.getInt();
            if( id!=VP_ID )
            {
               // Voltar para posicao marcada
               
               data.reset();
               data.get();
               while( data.get() != 'Z' );
               // Posicionar o cursor de bytes a esquerda do Z
               data.position( data.position()-1 );
               
               continue;
            }
            
            return( true );
         }
         catch( BufferUnderflowException bue )
         {
            // Nao existe um bilhete iniciando nesses bytes
            
            return( false );
         }
      }
   }
   
   // Parsing
   
   public boolean setBytes( ByteBuffer data )
   {
      // Returns true for one complete valid packet, with the position after its last field read.
      // An incomplete packet resets to its start so the caller keeps those bytes.
      boolean valid = true;
      
      // Parsing always starts at index 0, so callers slice off each parsed packet before calling
      // again.
      data.order( ByteOrder.BIG_ENDIAN );
      // Colocar o cursor no inicio do bytebuffer
      
      data.rewind();
      
      // Procurar o inicio de um bilhete
      
      while( findPacket( data ) )
      {
         // Limpar os campos para carregar um pacote
         
         fields.clear();
         
         // Obter o tipo do pacote e confirmar se ele esta correto
         
         int length;
         
         try
         {
            // Identificar o tipo do pacote
            
            int type = data.getInt();
            // A type outside 0..10 drops this candidate and the search resumes after the type int.
            if(( type<0 )||( type>10 ))
            {
               continue;
            }
            fields.add( new Field( "Packet", new Integer( type ) ) );
            
            // Obter tamanho dos campos do bilhete
            
            length = data.getInt();
            
         }
         // Bilhete relativo ao anterior está incompleto
         
         catch( BufferUnderflowException bue )
         {
            // Voltar para inicio de bilhete válido e parar por aqui
            
            data.reset();
            
            return( false );
         }
         
         // Bilhete com pacotes inconsistentes
         
         if( length > data.remaining()+VP_HEADER_LENGTH )
         {
            // Voltar para inicio de bilhete válido e parar por aqui
            
            data.reset();
            
            // The declared length includes the 12 header bytes already read. With length 40 and 20
            // bytes left, 40 > 32, so the packet waits for more data.
            return( false );
         }
         
         // consumedLength counts declared bytes used so far, header included; beginData is where
         // the header starts.
         consumedLength = VP_HEADER_LENGTH;
         int beginData = data.position() - VP_HEADER_LENGTH;
         
         try
         {
            // Obter campos da mensagem
            
            while( ( data.position() - beginData ) < length )
            {
               // Obter tipo do campo
               
               int key = data.getInt();
               
               // Obter tamanho do valor do campo
               
               int dataLength = data.getInt();
               
               // O campo tem tamanho maior que o total de bytes que restam no buffer
               // ou o tamanho é negativo.
               
               valid = ( dataLength>=0 ) && ( dataLength <= length - consumedLength - VP_FIELD_HEADER_LENGTH );
               
               // The check above allows a value only up to the bytes still declared. With length
               // 40 and only the header consumed, that is 40-12-8 = 20 bytes.
               consumedLength += dataLength + VP_FIELD_HEADER_LENGTH;
               
               if( !valid )
               {
                  break;
               }
               
               // Obter o valor do campo e adicionar na lista
               
               try
               {
                  byte[] value = new byte[ dataLength ];
                  data.get( value );
                  
                  // The value of a key-0 field is still read before the list ends.
                  if( key == 0 )
                  {
                     // Campo de chave zero encerra a leitura dos campos
                     
                     break;
                  }
                  
                  if( key < 0 )
                  {
                     valid = false;
                     break;
                  }
                  
                  Field field;
                  
                  if( key < 1000 )
                  {
                     if( key >= VP_DATA.length )
                     {
                        valid = false;
                        break;
                     }
                     field = new Field( VP_DATA[ key ], new ByteWrapper( value ) );
                  }
                  else if( key < 2000 )
                  {
                     key -= 1000;
                     if( key >= VP_SPECIAL_DATA.length )
                     {
                        valid = false;
                        break;
                     }
                     field = new Field( VP_SPECIAL_DATA[ key ], new ByteWrapper( value ) );
                  }
                  else
                  {
                     if( key - 2000 >= VP_STRUCTURES.length )
                     {
                        valid = false;
                        break;
                     }
                     
                     // Inserir o cabeçalho e chamar o parsing
                     
                     dataLength += VP_HEADER_LENGTH;
                     // A 12-byte header with type 0 is prepended so the nested data parses as a
                     // packet. A 30-byte value gives a 42-byte buffer with length 42.
                     BinaryVoiceProtocol subset = new BinaryVoiceProtocol();
                     ByteBuffer subsetData = ByteBuffer.allocate( dataLength );
                     subsetData.order( ByteOrder.BIG_ENDIAN );
                     subsetData.putInt( VP_ID ).putInt( 0 ).putInt( dataLength ).put( value );
                     
                     boolean parsed;
                     // Deeply nested structures fail this packet instead of ending the reading
                     // thread.
                     try
                     {
                        parsed = subset.setBytes( subsetData );
                     }
                     catch( StackOverflowError soe )
                     {
                        parsed = false;
                     }
                     
                     if( !( valid = parsed ) )
                        break;
                     
                     key -= 2000;
                     field = new Field( VP_STRUCTURES[ key ], subset );
                  }
                  
                  fields.add( field );
               }
               catch( ArrayIndexOutOfBoundsException e1 )
               {
                  valid = false;
                  break;
               }
            }
            
            // Se esta invalido para de processar bilhete
            
            if( valid )
            {
               return( true );
            }
         }
         catch( Exception e )
         {
            // Erro inesperado, dar dump no pacote
            
            System.err.println( e + " ocorreu na tentativa de processar o bilhete:" );
            e.printStackTrace();
            // Negated to mark the failure; the outer loop then searches for the next packet from
            // the current position.
            consumedLength = -consumedLength;
         }
         
         // Parsing error, the message is invalid (process next message)
         
      }
      
      // No valid packet was found; fields may still hold a partly read attempt.
      return( false );
   }
   
   /** Retorna o comprimento do protocolo em bytes.
    */
   public int getLength( boolean header )
   {
      // Matches the layout written by getBytes: optional 12-byte header, then 8 bytes plus value
      // size per field, Packet excluded.
      int length=0;
      
      if( header )
      {
         length = VP_HEADER_LENGTH;
      }
      
      // Percorrer os campos somando o tamanho convertido em bytes
      
      Field field;
      for( Enumeration e = fields.elements(); e.hasMoreElements(); )
      {
         field=(Field)e.nextElement();
         
         // Ignorar o tipo do pacote
         
         if( field.getKey().equals( "Packet" ) )
         {
            continue;
         }
         
         // Somar o cabeçalho dos campos
         
         if( field.getValue() instanceof Protocol )
         {
            length += VP_FIELD_HEADER_LENGTH+((Protocol) field.getValue()).getLength( false );
         }
         else
         {
            length += VP_FIELD_HEADER_LENGTH+field.getString().length();
         }
      }
      
      return( length );
   }
   
   public ByteBuffer getBytes( boolean header )
   {
      int length = getLength( header );
      
      ByteBuffer buffer = ByteBuffer.allocate( length );
      buffer.order( ByteOrder.BIG_ENDIAN );
      
      // Inserir cabeçalho do protocolo ?
      
      if( header )
      {
         buffer.putInt( VP_ID );
         
         try
         {
            // The length written includes the header, as setBytes expects.
            buffer.putInt( get( "Packet" ).getInt() ).putInt( length );
         }
         catch( FieldNotFoundException e1 )
         {
            // A header cannot be built without a Packet field.
            return null;
         }
      }
      
      // Gerar todos os campos contidos no pacote
      
      for( Enumeration e = fields.elements(); e.hasMoreElements(); )
      {
         Field field = (Field) e.nextElement();
         
         // Packet não é um campo
         
         if( field.getKey().equals( "Packet" ) )
         {
            continue;
         }
         
         // Obter o valor da chave do campo
         
         int key;
         
         // The search starts at 1 because index 0 is null; the first matching name gives the key.
         for( key=1; key<VP_DATA.length; key++ )
         {
            if( VP_DATA[ key ].equals( field.getKey() ) )
               break;
         }
         
         // Nao encontrou usar campos especiais
         
         if( key == VP_DATA.length )
         {
            // Names not found in any table are not written.
            for( key=0; key<VP_SPECIAL_DATA.length; key++ )
            {
               if( VP_SPECIAL_DATA[ key ].equals( field.getKey() ) )
                  break;
            }
            
            if( key != VP_SPECIAL_DATA.length )
            {
               key += 1000;
            }
            
            // Não encontrou usar as estrutura como ultimo recurso
            
            else
            {
               for( key=0; key<VP_STRUCTURES.length; key++ )
               {
                  if( VP_STRUCTURES[ key ].equals( field.getKey() ) )
                     break;
               }
               
               if( key == VP_STRUCTURES.length )
               {
                  // Campo não encontrado, ignorar
                  
                  continue;
               }
               
               key += 2000;
            }
            
         }
         
         // Inserir o campo no buffer
         
         buffer.putInt( key );
         
         // O campo contem um outro protocolo
         
         if( field.getValue() instanceof Protocol )
         {
            // Nested protocols are written without their own header; setBytes adds one back when
            // reading.
            buffer.putInt( ((Protocol) field.getValue()).getLength( false ) );
            buffer.put( ((Protocol) field.getValue()).getBytes( false ).array() );
         }
         else
         {
            // Inserir comprimento do campo e o valor convertido em bytes
            
            buffer.putInt( field.getString().length() );
            buffer.put( field.getString().getBytes() );
         }
      }
      
      return( buffer );
   }
   
   /**
    * Nested protocols print inside their parent's parentheses.
    */
   public String toString()
   {
      Field f;
      
      Enumeration e = fields.elements();
      
      StringBuffer msg = new StringBuffer( "(" );
      
      while( e.hasMoreElements() )
      {
         f = (Field) e.nextElement();
         
         msg.append( '(' );
         msg.append( f.getKey() ).append( ':' ).append( f.getValue().toString() );
         msg.append( ')' );
      }
      msg.append( ')' );
      
      return( msg.toString() );
   }
   
   // Metodos para fazer testes na conversão
   
   private static byte[] dumpToBin( InputStream in ) throws IOException
   {
      // Reads hex text as byte pairs, skipping spaces and line breaks. A lone last digit becomes
      // the low nibble, so a trailing "5" gives 0x05.
      int msb, lsb;
      String hexString = "0123456789ABCDEF";
      StringBuffer binData = new StringBuffer();
      
      for(;;)
      {
         // Ler o byte mais significativo
         
         if( ( msb = in.read() ) == -1 ) break;
         
         // Ignora espaços, quebras de linhas e retorno do carro
         
         if( " \n\r".indexOf( msb ) != -1 ) continue;
         
         // Ler o byte de menor significativo
         
         lsb = in.read();
         
         // Leitura de hexadecimal deve ser case insensitive
         
         if( msb > 0x60 ) msb -= 0x20;
         // Folds lowercase letters to uppercase by subtracting 0x20.
         if( lsb > 0x60 ) lsb -= 0x20;
         
         // Se não é um caractér hexadecimal saltar
         
         if( hexString.indexOf( msb ) == -1 ) continue;
         
         // Se menor significativo não é um hexa, então descobrimos que é o último
         // convertar de hexadecimal para decimal e adicionar o byte a sequencia
         
         if( hexString.indexOf( lsb ) == -1 )
         {
            lsb = msb;
            msb = '0';
         }
         
         // Converter e adicionar
         
         char conv = (char) ( ( hexString.indexOf( msb ) << 4 ) + hexString.indexOf( lsb ) );
         binData.append( conv );
      }
      
      // ISO-8859-1 turns each char 0..255 into exactly one byte of the same value.
      return( binData.toString().getBytes( "ISO-8859-1" ) );
   }
   
   
   /**
    * Test tool: parses a hex dump file, writes each packet to test-log.txt and counts the valid
    * ones.
    */
   public static void main( String[] args )
   {
      try
      {
         InputStream in = new FileInputStream( args[ 0 ] );
         
         System.out.println( "Parsing input dump..." );
         byte[] message = dumpToBin( in );
         
         PrintStream output = new PrintStream( new FileOutputStream( "test-log.txt" ) );
         BinaryVoiceProtocol parser = new BinaryVoiceProtocol();
         int i = 0;
         
         System.out.println( "Testing dump data ..." );
         String[] symbols = { "|\r", "/\r", "-\r", "\\\r" };
         
         ByteBuffer buffer = ByteBuffer.wrap( message );
         
         int valid = 0;
         
         while( parser.setBytes( buffer ) )
         {
            System.out.print( symbols[ i++ ] );
            if( i == symbols.length )
               i = 0;
            output.println( parser );
            // Slicing drops the parsed packet, since setBytes rewinds to index 0.
            buffer = buffer.slice();
            valid++;
         }
         
         output.close();
         System.out.println( "Bilhetes validos: " + valid );
      }
      catch( Exception e )
      {
         e.printStackTrace();
      }
   }
}
