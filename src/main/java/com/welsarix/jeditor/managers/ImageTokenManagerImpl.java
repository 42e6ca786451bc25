package com.welsarix.jeditor.managers;

import com.welsarix.jeditor.ao.misc.ImageToken;
import com.welsarix.jeditor.ao.misc.ImageTokenService;
import com.welsarix.jeditor.factories.ImageTokenCache;
import com.welsarix.jeditor.utils.SystemUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A token is a 4-char salt, then a 5-digit yyDDD date, then the stored token ID. A token is valid
 * only while the date is fresh and the cached record matches salt, date and filename.
 */
public class ImageTokenManagerImpl implements ImageTokenManager
{
    private final ImageTokenService imageTokenService;
    private final ImageTokenCache imageTokenCache;
    private final DateTimeFormatter yyDDDFormatter;

    /**
     * Private logger object for debugging.
     */
    private static final Logger log = LoggerFactory.getLogger(ImageTokenManagerImpl.class);

    public ImageTokenManagerImpl(ImageTokenService imageTokenService, ImageTokenCache imageTokenCache)
    {
        this.imageTokenService = imageTokenService;
        this.imageTokenCache = imageTokenCache;
        // Two-digit year plus three-digit day of year, e.g. 5 February 2024 gives "24036".
        this.yyDDDFormatter = DateTimeFormatter.ofPattern("yyDDD");
    }

    /**
     * Method to create an image token with filename as a parameter and store it in the DB.
     * 
     * @param filename name of the file being created
     * @return Token in String format
     */
    @Override
    public String createToken(String filename)
    {
        if (isNotValidFilename(filename))
        {
            // An invalid filename yields null rather than an empty string.
            return null;
        }

        StringBuilder imageTokenBuilder = new StringBuilder();
        
        try
        {
            //Current date as yyDDD (year + day of year)
            String smartDateString = LocalDate.now().format(this.yyDDDFormatter);
            Integer smartDate = NumberUtils.createInteger(smartDateString);

            //Generate random salt string
            String salt = SystemUtils.getRandomString(4);
            
            //Create a new Token with the saved Filename inside
            ImageToken imageToken = imageTokenService.createToken(salt, smartDate, filename);

            //Compose Token string as <4 letter salt><smartDate><Token ID>. Length is at least 10.
            imageTokenBuilder.append(salt).append(smartDateString).append(imageToken.getID());   
        }
        catch (Exception exception)
        {
            log.error("JEDITOR: unable to create an image token.", exception);
        }
          
        // If the token cannot be created or stored, the append never runs and "" is returned.
        // isTokenValid rejects that because it is shorter than 10.
        return imageTokenBuilder.toString();
    }
    
    @Override
    public boolean isTokenValid(String imageTokenQueryParam, String filename)
    {
        if (isNotValidFilename(filename))
        {
            return false;
        }
        
        if (isNotValidTokenString(imageTokenQueryParam))
        {
            return false;
        }

        //Break Token param down to smaller parts
        String salt = imageTokenQueryParam.substring(0,4);
        // Fixed offsets, e.g. "abcd2403617" gives salt "abcd", date "24036", id "17". The salt
        // written by createToken must be exactly four characters.
        String smartDate = imageTokenQueryParam.substring(4,9);
        String id = imageTokenQueryParam.substring(9);
        
        // The date is checked before the cache lookup.
        if (isTokenOutdated(smartDate))
        {
            return false;
        }
        
        String cachedCsvTokenParams = imageTokenCache.getToken(id);
        
        // An empty string from the cache means the ID is unknown.
        if (cachedCsvTokenParams.isEmpty())
        {
            return false;
        }

        // The cached record is "salt,date,filename", and fields after the third are ignored. Valid
        // filenames contain no commas.
        String[] tokenParts = StringUtils.split(cachedCsvTokenParams, ',');

        if (tokenParts.length < 3)
        {
            return false;
        }

        //Validate each single part
        return tokenParts[0].equals(salt) && tokenParts[1].equals(smartDate) && tokenParts[2].equals(filename);
    }
    
    @Override
    public String generateHashFromFilenameAndIssueId(String filename, String issueId)
    {
        if (filename == null || filename.isEmpty() || issueId == null ||
                issueId.isEmpty() || !NumberUtils.isDigits(issueId))
            return null;
        
        int hash = Math.abs(filename.hashCode());
        
        //Math.abs(Integer.MIN_VALUE) stays negative
        if (hash < 0)
            return "21474836470000" + issueId;
        
        // "0000" separates hash and issue ID, e.g. hash 12345 and issue 10100 give
        // "12345000010100".
        return Integer.toString(hash) + "0000" + issueId;
    }

    /**
     * Method to validate filename 
     *  
     * @param filename name of the file to be checked
     * @return True if the name of the file does not match a certain pattern
     */
    private boolean isNotValidFilename(String filename)
    {
        if (filename==null || filename.isEmpty())
            return true;
        
        // Any name not starting with "ckupload" must be all digits. An empty name or a bare
        // "ckupload" is rejected.
        if (filename.startsWith("ckupload"))
        {
            //length check ckupload + 22
            if (filename.length() < 30 || !NumberUtils.isDigits(filename.substring(8)))
                return true;
            else
                return false; //file validation is completed when filename startswith ckupload and the rest are digits
        }
        else //it's a second type of file names 
            return !NumberUtils.isDigits(filename);
    }
    
    private boolean isNotValidTokenString(String imageTokenString)
    {
        // 10 is the minimum: 4 salt + 5 date + at least 1 ID character.
        return imageTokenString == null || imageTokenString.length() < 10;
    }
    
    /**
     * Method to check if image token is outdated or not. Token is invalid if the created date of the token is greater than 14 days ago
     *  
     * @param smartDate Parameter of Image token that defines the creation date as year and day of year
     * @return True if token is outdated, false otherwise
     */
    private boolean isTokenOutdated(String smartDate)
    {
        try
        {
            LocalDate tokenDate = LocalDate.parse(smartDate, this.yyDDDFormatter);
            LocalDate now = LocalDate.now();            
            
            final long MAX_TOKEN_LIFE_SPAN = 14; //amount of days
            // A token up to 14 whole days old is accepted, and one 15 days old is rejected. A
            // future date gives a negative gap and passes.
            return ChronoUnit.DAYS.between(tokenDate, now) > MAX_TOKEN_LIFE_SPAN;
        }
        catch (Exception exception)
        {
            log.error("JEDITOR: unable to parse the createdDate parameter of an image token.", exception);
            
            // An unparseable date counts as outdated, so the token is rejected.
            return true;
        }
    }
}
