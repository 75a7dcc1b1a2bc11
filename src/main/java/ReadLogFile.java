import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * methods for reading and parsing the Error and Access logs
 * Uses a circular buffer to keep the last entries of a file; filtered reads go through a temp file
 */
public class ReadLogFile
{
    /**
     * returns n number of log entries from the file sFileName
     */
    public static String[] getLogEntries( String sFileName, int numEntries )
    {
        // The input array is a ring that keeps only the last numEntries lines. With 3 slots and
        // lines A to E it ends up holding D, E, C.
        String strInputEntries[]  = new String[ numEntries ]; // grab numEntries of log items here
        String strReturnEntries[] = new String[ numEntries ]; // Return numEntries of log items here

        // Asking for zero entries returns an empty array without touching the file.
        if( numEntries == 0 )
            return strReturnEntries;

        /* if the file name doesn't contain a partition, set default */
        if( sFileName.indexOf(':') == -1 )
            sFileName = "sys:/apache/" + sFileName;

        try
        {
            String sLine;
            int nArrayPosition = 0;
            DataInputStream in = new DataInputStream( new BufferedInputStream( new FileInputStream(sFileName) ) );

            /* read the file into the circular buffer, then copy the log items out newest first */
            while( (sLine = in.readLine()) != null )
            {
                strInputEntries[nArrayPosition] = sLine;
                // The position wraps to 0, so older lines are overwritten by newer ones.
                if( ++nArrayPosition == numEntries )
                    nArrayPosition = 0;
            }
            in.close();

            /* nArrayPosition is now the last item referenced, set it before the for loop */
            if( nArrayPosition > 0 )
                --nArrayPosition;
            else
                nArrayPosition = numEntries - 1;

            // Walks backwards around the ring, newest first, giving E, D, C. Slots that were never
            // filled stay null.
            for( int i = 0; i < numEntries; i++ )
            {
                strReturnEntries[i] = strInputEntries[nArrayPosition];

                --nArrayPosition;
                if( nArrayPosition == -1 )
                    nArrayPosition = numEntries - 1;
            }
        }
        catch( IOException e )
        {
            // On a read error the array holds whatever was copied so far, usually all nulls.
            System.out.println( "getLogEntries():Could not open file " + sFileName );
        }
        return strReturnEntries;
    }

    /**
     * returns n number of log entries from the file sFileName that match the string strFilter
     */
    public static String[] getLogEntriesWithFilter( String sFileName, int numEntries, String strFilter )
    {
        RandomAccessFile raLogFileRead;
        RandomAccessFile raTempFileWrite;
        String strLogEntry = null;

        String strReturnEntries[] = new String[ numEntries ]; // return numEntries #
        boolean bValidEntries = false;
        File tempLog = null;

        if( numEntries == 0 )
            return strReturnEntries;

        /* if the file name doesn't contain a partition, set default */
        if( sFileName.indexOf(':') == -1 )
            sFileName = "sys:/apache/" + sFileName;

        try
        {
            raLogFileRead  = new RandomAccessFile( sFileName , "r" );
            // Matching lines are written to a new temp file of this request's own in the logs
            // folder, so the ring-buffer reader can be reused.
            tempLog = File.createTempFile( "tempfile", ".log", new File( "sys:/apache/logs" ) );
            raTempFileWrite = new RandomAccessFile( tempLog , "rw" );
            while( (strLogEntry = raLogFileRead.readLine()) != null )
            {
                if( strLogEntry.indexOf(strFilter) != -1 )
                {
                    // Each match is ended with CR LF so readLine splits it back into the same
                    // lines.
                    raTempFileWrite.writeBytes( strLogEntry + (char)13 + (char)10 );
                    bValidEntries = true;
                }
            }
            raLogFileRead.close();
            raTempFileWrite.close();
        }
        catch( IOException e )
        {
            System.out.println( "getLogEntriesWithFilter():Could not open file " + sFileName );
        }

        // The temp file is only read when at least one line matched. Otherwise the result stays
        // all nulls.
        if( bValidEntries == true )
            strReturnEntries = getLogEntries( tempLog.getPath(), numEntries );

        if( tempLog != null )
            tempLog.delete();   // delete the temp log file
        return strReturnEntries;
    }
}
